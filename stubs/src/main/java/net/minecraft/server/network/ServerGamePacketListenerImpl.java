// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.network.ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.server.level.ServerPlayer;

/** The player's connection: titles and subtitles go to the player's text sink. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void send(Packet<?> packet) {
        if (packet instanceof ClientboundSetTitleTextPacket p) player.out.accept("[title] " + p.text().getString());
        else if (packet instanceof ClientboundSetSubtitleTextPacket p) player.out.accept("[subtitle] " + p.text().getString());
    }
}
