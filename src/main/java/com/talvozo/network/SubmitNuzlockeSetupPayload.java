/*
 * Client-to-server packet for a confirmed Nuzlocke setup: of packs the rules NBT plus a preWorld
 * flag into one compound, and rules and preWorld unpack them on receipt.
 */
package com.talvozo.network;

import com.talvozo.nuzlocke.NuzlockeRules;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * C2S - a confirmed Nuzlocke setup. The whole ruleset travels as one NBT compound
 * (see {@link NuzlockeRules#toNbt()} / {@link NuzlockeRules#fromNbt}), together with
 * a {@code preWorld} flag.
 */
public record SubmitNuzlockeSetupPayload(CompoundTag nbt) implements CustomPacketPayload {

    public static final Type<SubmitNuzlockeSetupPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "submit_nuzlocke_setup"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SubmitNuzlockeSetupPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, SubmitNuzlockeSetupPayload::nbt,
                    SubmitNuzlockeSetupPayload::new);

    public static SubmitNuzlockeSetupPayload of(NuzlockeRules rules, boolean preWorld) {
        CompoundTag nbt = rules.toNbt();
        // This is written after toNbt, so it replaces any key of the same name the rules produced;
        // the flag shares the compound with the ruleset fields.
        nbt.putBoolean("preWorld", preWorld);
        return new SubmitNuzlockeSetupPayload(nbt);
    }

    public NuzlockeRules rules() {
        // The compound is parsed on each call; nothing is cached.
        return NuzlockeRules.fromNbt(nbt);
    }

    public boolean preWorld() {
        // An absent key reads as false, so a compound without the flag means not pre-world.
        return nbt.getBoolean("preWorld");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
