// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.UUIDUtil.
package net.minecraft.core;

import io.netty.buffer.ByteBuf;
import java.util.UUID;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    private UUIDUtil() {}

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, u) -> {
        buf.writeLong(u.getMostSignificantBits());
        buf.writeLong(u.getLeastSignificantBits());
    }, buf -> new UUID(buf.readLong(), buf.readLong()));
}
