// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.protocol.Packet.
package net.minecraft.network.protocol;

public class Packet {
}
