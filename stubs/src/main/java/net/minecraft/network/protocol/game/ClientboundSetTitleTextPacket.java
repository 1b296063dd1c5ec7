// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket.
package net.minecraft.network.protocol.game;

public class ClientboundSetTitleTextPacket {
}
