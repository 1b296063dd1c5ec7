// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket.
package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public record ClientboundSetSubtitleTextPacket(Component text) implements Packet<Object> {}
