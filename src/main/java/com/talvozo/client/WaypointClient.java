/*
 * Handles a waypoint-discovered payload on the client: it shows a toast when the payload asks for
 * one, then passes the name and coordinates to XaeroWaypoints if the Xaero minimap is loaded.
 */
package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.network.WaypointDiscoveredPayload;

import dev.architectury.platform.Platform;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public final class WaypointClient {
    private WaypointClient() {}

    public static void onDiscovered(Minecraft client, WaypointDiscoveredPayload payload) {
        if (payload.showToast()) {
            Notifications.show(client,
                    Component.translatable("toast.cobblemon_routes.waypoint").withStyle(ChatFormatting.AQUA),
                    Component.literal(payload.name()));
        }

        // This check keeps the Xaero-dependent XaeroWaypoints class from being touched when Xaero
        // is absent.
        if (Platform.isModLoaded("xaerominimap")) {
            // Catching Throwable also covers linkage errors, so a failed waypoint is only logged
            // and never reaches the caller.
            try {
                XaeroWaypoints.add(payload.name(), payload.x(), payload.y(), payload.z());
            } catch (Throwable t) {
                TalvoZo.LOGGER.warn("[Cobblemon Routes] Could not add Xaero waypoint: {}", t.toString());
            }
        }
    }
}
