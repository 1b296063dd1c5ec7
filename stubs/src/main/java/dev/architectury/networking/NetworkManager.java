// Stand-in for Architectury (small working replacement): dev.architectury.networking.NetworkManager.
package dev.architectury.networking;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * One process is server and client: a payload goes through its codec (encoded, then decoded)
 * and straight to the receiver of the other side.
 */
public final class NetworkManager {
    public enum Side { S2C, C2S }

    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    /** The host is single-threaded, so queued tasks run at once. */
    public static final class PacketContext {
        private final Player player;

        PacketContext(Player player) { this.player = player; }

        public Player getPlayer() { return player; }
        public void queue(Runnable task) { task.run(); }
    }

    private record Receiver<T>(StreamCodec<RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {}

    private static final Map<Side, Map<CustomPacketPayload.Type<?>, Receiver<?>>> RECEIVERS = new EnumMap<>(Side.class);
    /** Every payload sent to any player, in order, for the host and tests to read. */
    public static final List<Map.Entry<ServerPlayer, CustomPacketPayload>> SENT = new ArrayList<>();
    /** Set by the host: the player of this process's client. Only its payloads reach the client receivers, and
     *  payloads sent to the server come from it. */
    public static ServerPlayer localPlayer;

    private NetworkManager() {}

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        RECEIVERS.computeIfAbsent(side, s -> new HashMap<>()).put(type, new Receiver<>(codec, receiver));
    }

    public static boolean canServerReceive(CustomPacketPayload.Type<?> type) {
        return RECEIVERS.getOrDefault(Side.C2S, Map.of()).containsKey(type);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        SENT.add(Map.entry(player, payload));
        if (player == localPlayer) deliver(Side.S2C, payload, null);
    }

    public static void sendToServer(CustomPacketPayload payload) { deliver(Side.C2S, payload, localPlayer); }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Side side, CustomPacketPayload payload, Player player) {
        Receiver<T> r = (Receiver<T>) RECEIVERS.getOrDefault(side, Map.of()).get(payload.type());
        if (r == null) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), new RegistryAccess());
        r.codec().encode(buf, (T) payload);
        r.receiver().receive(r.codec().decode(buf), new PacketContext(player));
    }
}
