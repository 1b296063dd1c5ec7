// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.RegistryFriendlyByteBuf.
package net.minecraft.network;

public class RegistryFriendlyByteBuf {
}
