// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.protocol.Packet.
package net.minecraft.network.protocol;

/** Something sent to a client; {@code T} is the listener side in the game. */
public interface Packet<T> {}
