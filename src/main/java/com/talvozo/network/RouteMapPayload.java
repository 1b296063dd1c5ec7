/*
 * Server-to-client packet carrying city and route positions as arrays of packed block X/Z
 * coordinates inside one NBT compound. The of method builds it, cities and routes read the arrays
 * back, and pack, unpackX and unpackZ convert the coordinates.
 */
package com.talvozo.network;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RouteMapPayload(CompoundTag data) implements CustomPacketPayload {

    public static final Type<RouteMapPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "route_map"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RouteMapPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, RouteMapPayload::data, RouteMapPayload::new);

    /** Pack block coords into one long (x high 32 bits, z low 32 bits). */
    public static long pack(int x, int z) {
        // Masking z keeps a negative z from sign-extending into the x half: x=1, z=-1 gives
        // 0x00000001FFFFFFFF, from which unpackX yields 1 and unpackZ yields -1.
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }

    public static int unpackX(long v) { return (int) (v >> 32); }
    public static int unpackZ(long v) { return (int) v; }

    /** Builds a payload from packed coordinate arrays. */
    public static RouteMapPayload of(long[] cities, long[] routes) {
        CompoundTag n = new CompoundTag();
        n.putLongArray("c", cities);
        n.putLongArray("r", routes);
        return new RouteMapPayload(n);
    }

    public long[] cities() {
        // A missing key reads as an empty array, so a payload without cities reads as having none.
        return data.getLongArray("c");
    }

    public long[] routes() {
        return data.getLongArray("r");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
