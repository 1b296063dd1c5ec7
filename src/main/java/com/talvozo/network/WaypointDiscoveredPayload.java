/*
 * Server-to-client packet reporting a discovered waypoint's name, its block position and whether
 * to show a toast.
 */
package com.talvozo.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C - a waypoint was discovered at the given position; {@code showToast} tells the
 * client whether to show a toast for it.
 */
public record WaypointDiscoveredPayload(
        String name,
        int x, int y, int z,
        boolean showToast
) implements CustomPacketPayload {

    /**
     * Channel id under the cobblemon_routes namespace, the same id the NeoForge entry point
     * declares.
     */
    public static final Type<WaypointDiscoveredPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "waypoint_discovered"));

    /**
     * Each field is encoded in the listed order, and reader and writer must keep that order.
     * Coordinates use a fixed four-byte INT, so any int position fits, negatives included.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointDiscoveredPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, WaypointDiscoveredPayload::name,
                    ByteBufCodecs.INT, WaypointDiscoveredPayload::x,
                    ByteBufCodecs.INT, WaypointDiscoveredPayload::y,
                    ByteBufCodecs.INT, WaypointDiscoveredPayload::z,
                    ByteBufCodecs.BOOL, WaypointDiscoveredPayload::showToast,
                    WaypointDiscoveredPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
