package com.talvozo.platform.neoforge;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

/** NeoForge implementation of {@link com.talvozo.platform.PlatformHooks}. */
public final class PlatformHooksImpl {
    private PlatformHooksImpl() {}

    public static void onServerChunkLoad(BiConsumer<ServerLevel, ChunkAccess> handler) {
        // Each call adds one more listener, so register a handler once. Loads in non-server levels
        // are dropped, so the handler only sees server worlds.
        NeoForge.EVENT_BUS.addListener((ChunkEvent.Load event) -> {
            if (event.getLevel() instanceof ServerLevel world) {
                handler.accept(world, event.getChunk());
            }
        });
    }

    public static void onStartSleeping(BiConsumer<LivingEntity, BlockPos> handler) {
        // This fires when a player tries to sleep; a refused attempt carries a problem and is
        // skipped. Only players raise it, so other entities never reach the handler.
        NeoForge.EVENT_BUS.addListener((CanPlayerSleepEvent event) -> {
            if (event.getProblem() == null) handler.accept(event.getEntity(), event.getEntity().blockPosition());
        });
    }

    public static void onStopSleeping(BiConsumer<LivingEntity, BlockPos> handler) {
        // Only players raise this event; the position is the player's after waking.
        NeoForge.EVENT_BUS.addListener((PlayerWakeUpEvent event) ->
                handler.accept(event.getEntity(), event.getEntity().blockPosition()));
    }
}
