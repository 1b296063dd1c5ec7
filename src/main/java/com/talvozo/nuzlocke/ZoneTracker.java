/*
 * Every 20 server ticks, while the zone-HUD rule and the lock are both on, each online player's
 * zone key is compared with the one stored in currentZone. When it differs, the player gets a
 * title naming the zone and a colored subtitle for their state there. Clearing the map on server
 * stop, and per player on quit, makes the title show again for a returning player. None of this
 * runs until register has been called.
 */
package com.talvozo.nuzlocke;

import com.talvozo.TalvoZo;
import com.talvozo.util.Packets;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Nuzlocke capture-zone HUD. Every second the player's current zone is checked; when it
 * changes, a title shows the zone and its state for the player — free, encountered
 * (pending), captured, or failed.
 */
public final class ZoneTracker {

    /** The zone each player last stood in, so the title only flashes on a real change. */
    private static final Map<UUID, String> currentZone = new ConcurrentHashMap<>();
    /**
     * Shared by all players and only touched by onTick on the server thread.
     */
    private static int tick;

    private ZoneTracker() {
    }

    public static void register() {
        LifecycleEvent.SERVER_STOPPED.register(server -> currentZone.clear());
        PlayerEvent.PLAYER_QUIT.register(player -> currentZone.remove(player.getUUID()));
        TickEvent.SERVER_POST.register(ZoneTracker::onTick);
        TalvoZo.LOGGER.info("[Cobblemon Routes] Capture-zone HUD registered.");
    }

    private static void onTick(MinecraftServer server) {
        // The counter advances before the rule checks, so the one-second cadence keeps going even
        // while the HUD is off.
        if (++tick % 20 != 0 || !NuzlockeManager.effectiveRules().zoneHud() || !NuzlockeManager.lockEnabled()) {
            return;
        }
        NuzlockeData data = NuzlockeData.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            String zone = NuzlockeManager.zoneKey(player.level(), player.blockPosition());
            // put stores the new zone and returns the old one; on a first check it returns null,
            // so equals is false and the title shows.
            if (zone.equals(currentZone.put(player.getUUID(), zone))) {
                continue;
            }
            ZoneState state = NuzlockeManager.zoneStateAt(data, player.getUUID(), zone);
            String stateKey;
            ChatFormatting color;
            // A null state means no recorded outcome for this player in this zone, shown as free.
            if (state == null) {
                stateKey = "message.cobblemon_routes.zone.free";
                color = ChatFormatting.GREEN;
            } else {
                switch (state) {
                    case ENCOUNTERED -> {
                        stateKey = "message.cobblemon_routes.zone.pending";
                        color = ChatFormatting.GOLD;
                    }
                    case CAPTURED -> {
                        stateKey = "message.cobblemon_routes.zone.captured";
                        color = ChatFormatting.AQUA;
                    }
                    // FAILED and any later enum constant fall here.
                    default -> {
                        stateKey = "message.cobblemon_routes.zone.failed";
                        color = ChatFormatting.RED;
                    }
                }
            }

            // Timings are in ticks: 8 fade in, 45 held, 12 fade out, sent ahead of the text they
            // apply to.
            Packets.send(player, new ClientboundSetTitlesAnimationPacket(8, 45, 12));
            // copy keeps withStyle from changing the component that zoneName returned.
            Packets.send(player, new ClientboundSetTitleTextPacket(
                    NuzlockeManager.zoneName(zone).copy().withStyle(ChatFormatting.BOLD, color)));
            Packets.send(player, new ClientboundSetSubtitleTextPacket(
                    Component.translatable(stateKey).withStyle(color)));
        }
    }
}
