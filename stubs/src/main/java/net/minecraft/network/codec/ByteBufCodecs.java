// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.codec.ByteBufCodecs.
package net.minecraft.network.codec;

public class ByteBufCodecs {
}
