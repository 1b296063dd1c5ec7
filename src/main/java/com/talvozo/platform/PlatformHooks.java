package com.talvozo.platform;

import com.talvozo.platform.neoforge.PlatformHooksImpl;

import dev.architectury.injectables.annotations.ExpectPlatform;

import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Platform abstractions via Architectury. Each {@code @ExpectPlatform} method delegates to
 * the loader's {@code PlatformHooksImpl}.
 */
public final class PlatformHooks {
    private PlatformHooks() {}

    /** Fired when a chunk finishes loading on the server, for a given world. */
    @ExpectPlatform
    public static void onServerChunkLoad(BiConsumer<ServerLevel, ChunkAccess> handler) {
        // Architectury replaces an @ExpectPlatform body with a call to the loader's
        // PlatformHooksImpl method of the same signature, so the two must stay in step.
        PlatformHooksImpl.onServerChunkLoad(handler);
    }

    /** Fired when a living entity starts sleeping (e.g. into a bed). */
    @ExpectPlatform
    public static void onStartSleeping(BiConsumer<LivingEntity, BlockPos> handler) {
        // Handlers get the entity's own block position, not the bed's.
        PlatformHooksImpl.onStartSleeping(handler);
    }

    /** Fired when a living entity stops sleeping (wakes up). */
    @ExpectPlatform
    public static void onStopSleeping(BiConsumer<LivingEntity, BlockPos> handler) {
        PlatformHooksImpl.onStopSleeping(handler);
    }
}
