// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.codec.ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

public final class ByteBufCodecs {
    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    /** VarInt byte length, then UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        byte[] d = s.getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, d.length);
        buf.writeBytes(d);
    }, buf -> {
        // The game checks a maximum length before reading; none is checked here.
        byte[] d = new byte[readVarInt(buf)];
        buf.readBytes(d);
        return new String(d, StandardCharsets.UTF_8);
    });
    public static final StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = StreamCodec.of((buf, tag) -> {
        try { NbtIo.write(tag, new ByteBufOutputStream(buf)); } catch (IOException e) { throw new UncheckedIOException(e); }
    }, buf -> {
        try { return NbtIo.read(new ByteBufInputStream(buf)); } catch (IOException e) { throw new UncheckedIOException(e); }
    });

    private static void writeVarInt(ByteBuf buf, int v) {
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }

    private static int readVarInt(ByteBuf buf) {
        int v = 0, shift = 0;
        byte b;
        do {
            b = buf.readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0 && shift < 35);
        return v;
    }
}
