// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.RegistryFriendlyByteBuf.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import net.minecraft.core.RegistryAccess;

/** A view of a netty buffer (own read/write indices, shared bytes) that also carries the registries. */
@SuppressWarnings("deprecation")
public class RegistryFriendlyByteBuf extends DuplicatedByteBuf {
    public RegistryFriendlyByteBuf(ByteBuf source, RegistryAccess registryAccess) {
        super(source);
    }
}
