/*
 * Server-to-client packet describing a summary screen. The of method turns a title and Line
 * records into an NBT compound holding a "lines" list of small compounds keyed t, c and b; title
 * and lines rebuild them on the receiving side.
 */
package com.talvozo.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * S2C - a summary screen as a title plus pre-coloured lines. The server composes
 * the text; the client only lays it out.
 */
public record SummaryScreenPayload(CompoundTag data) implements CustomPacketPayload {

    public static final Type<SummaryScreenPayload> ID = new Type<>(
            ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "summary_screen"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SummaryScreenPayload> CODEC =
            StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, SummaryScreenPayload::data,
                    SummaryScreenPayload::new);

    /** One line of the summary: text, colour and bold flag. */
    public record Line(String text, int color, boolean bold) {}

    public static SummaryScreenPayload of(String title, List<Line> lines) {
        CompoundTag nbt = new CompoundTag();
        nbt.putString("title", title);
        ListTag list = new ListTag();
        for (Line line : lines) {
            CompoundTag entry = new CompoundTag();
            entry.putString("t", line.text());
            entry.putInt("c", line.color());
            // The bold key is written only when true. Reading it back with getBoolean gives false
            // when it is absent, so non-bold lines round-trip correctly and take less space.
            if (line.bold()) entry.putBoolean("b", true);
            list.add(entry);
        }
        nbt.put("lines", list);
        return new SummaryScreenPayload(nbt);
    }

    public String title() {
        return data.getString("title");
    }

    public List<Line> lines() {
        List<Line> out = new ArrayList<>();
        // Asking for TAG_COMPOUND returns an empty list when "lines" is missing or holds another
        // tag type, so a malformed payload yields no lines instead of failing.
        ListTag list = data.getList("lines", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompound(i);
            // Missing text reads as an empty string and a missing colour reads as 0.
            out.add(new Line(entry.getString("t"), entry.getInt("c"), entry.getBoolean("b")));
        }
        return out;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return ID;
    }
}
