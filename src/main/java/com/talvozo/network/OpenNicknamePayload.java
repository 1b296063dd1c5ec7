/*
 * Server-to-client packet that asks the player to name a newly obtained Pokémon; NicknamePrompter
 * sends one for the head of each player's queue, with method set to an ObtainMethod constant's
 * name.
 */
package com.talvozo.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record OpenNicknamePayload(
        UUID pokemonUuid,
        String speciesName,
        String method,
        int level
) implements CustomPacketPayload {

    public static final Type<OpenNicknamePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "open_nickname"));

    /**
     * Fields are written and read in this order. Because method is a free string, the receiver
     * parses it with ObtainMethod.fromName, which falls back to OBTAINED on unknown names.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenNicknamePayload> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, OpenNicknamePayload::pokemonUuid,
                    ByteBufCodecs.STRING_UTF8, OpenNicknamePayload::speciesName,
                    ByteBufCodecs.STRING_UTF8, OpenNicknamePayload::method,
                    ByteBufCodecs.INT, OpenNicknamePayload::level,
                    OpenNicknamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
