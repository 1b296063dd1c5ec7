/*
 * Client-to-server reply to OpenNicknamePayload, carrying the chosen nickname for one Pokémon.
 */
package com.talvozo.network;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SubmitNicknamePayload(
        UUID pokemonUuid,
        String nickname
) implements CustomPacketPayload {

    public static final Type<SubmitNicknamePayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "submit_nickname"));

    /**
     * NicknamePrompter applies the nickname only when pokemonUuid matches the head of the sender's
     * queue. It strips the text, ignores it if empty and keeps at most 30 characters, so the
     * string here is raw input.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SubmitNicknamePayload> CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, SubmitNicknamePayload::pokemonUuid,
                    ByteBufCodecs.STRING_UTF8, SubmitNicknamePayload::nickname,
                    SubmitNicknamePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
