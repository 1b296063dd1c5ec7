package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.network.SubmitNuzlockeSetupPayload;
import com.mojang.blaze3d.platform.InputConstants;

import dev.architectury.event.events.client.ClientPlayerEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.networking.NetworkManager;
import dev.architectury.platform.Platform;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * Client-side entry point: nickname prompts, the Nuzlocke log key, the pending-setup
 * flush on join, and the Xaero map integration.
 */
public final class TalvoZoClient {

    private TalvoZoClient() {}

    public static void initClient() {
        // Show queued nickname prompts.
        ClientTickEvent.CLIENT_POST.register(NicknameScreenManager::tick);

        // Key that runs "/nuzlocke log".
        KeyMapping logKey = new KeyMapping(
                "key.cobblemon_routes.nuzlocke_log",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_I,
                "key.cobblemon_routes.category");

        KeyMappingRegistry.register(logKey);

        ClientTickEvent.CLIENT_POST.register(client -> {
            // Drains every click buffered since the last tick, so quick presses each send the
            // command. Clicks made while there is no player are dropped.
            while (logKey.consumeClick()) {
                if (client.player != null) client.player.connection.sendCommand("nuzlocke log");
            }
        });

        // Flush a pending rule-set submission once logged in (see PendingNuzlockeRules).
        ClientPlayerEvent.CLIENT_PLAYER_JOIN.register(player -> {
            SubmitNuzlockeSetupPayload pending = PendingNuzlockeRules.take();
            // No pending submission means nothing is sent.
            if (pending != null) {
                Minecraft.getInstance().execute(() -> {
                    // Sent only if the server registered this payload; otherwise the submission is
                    // dropped.
                    if (NetworkManager.canServerReceive(SubmitNuzlockeSetupPayload.ID)) {
                        NetworkManager.sendToServer(pending);
                    }
                });
            }
        });

        // Xaero integration: flush pending waypoints every tick, and about once a second make
        // sure the chunk painters are registered.
        boolean hasXaeroMinimap = Platform.isModLoaded("xaerominimap");
        // Mod presence is checked once at init and captured by the tick lambda below.
        boolean hasXaeroWorldmap = Platform.isModLoaded("xaeroworldmap");
        if (hasXaeroWorldmap) XaeroMapMenu.register();
        if (hasXaeroMinimap || hasXaeroWorldmap) {
            ClientTickEvent.CLIENT_POST.register(client -> {
                if (hasXaeroMinimap) XaeroWaypoints.flushPending();
                // Every 20th client tick, about once a second at 20 ticks per second. The waypoint
                // flush above still runs every tick.
                if (++xaeroTick % 20 != 0) return;
                if (hasXaeroMinimap) XaeroChunkPaint.ensureRegistered();
                if (hasXaeroWorldmap) WorldmapChunkPaint.ensureRegistered();
            });
        }

        TalvoZo.LOGGER.info("[Cobblemon Routes] Client init complete — config via the create-world tabs.");
    }

    /** Tick counter throttling the Xaero chunk painter re-registration (~1/sec). */
    private static int xaeroTick = 0;
}
