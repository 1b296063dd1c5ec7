// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.players.PlayerList.
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public List<ServerPlayer> getPlayers() { return players; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    /**
     * Only the listed players get the message here; the game's own list also logs it to the server
     * console.
     */
    public void broadcastSystemMessage(Component message, boolean overlay) {
        for (ServerPlayer p : players) p.sendSystemMessage(message, overlay);
    }

    /** Host: a player joins, standing on their level's spawn. */
    public void placeNewPlayer(ServerPlayer player) {
        // The joining player always lands on the level's shared spawn, whereas the game restores a
        // returning player's saved position.
        BlockPos spawn = player.serverLevel().getSharedSpawnPos();
        player.moveTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0, 0);
        server.getProfileCache().add(player.getGameProfile());
        player.serverLevel().addFreshEntity(player);
        players.add(player);
    }

    /** Host: a player leaves. */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        player.disconnect();
    }
}
