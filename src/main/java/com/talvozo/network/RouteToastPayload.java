/*
 * Server-to-client packet for a toast: a numeric category plus title and body strings, encoded
 * field by field in declaration order.
 */
package com.talvozo.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C toast notification: a category, a title and a body text.
 */
public record RouteToastPayload(
        int category,
        String title,
        String body) implements CustomPacketPayload {

    /**
     * Channel id; it must differ from every other payload's path under the cobblemon_routes
     * namespace.
     */
    public static final Type<RouteToastPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "route_toast"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouteToastPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, RouteToastPayload::category,
                    ByteBufCodecs.STRING_UTF8, RouteToastPayload::title,
                    ByteBufCodecs.STRING_UTF8, RouteToastPayload::body,
                    RouteToastPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
