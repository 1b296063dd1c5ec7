// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.client.multiplayer.ClientPacketListener.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;

public class ClientPacketListener {
    // Host: runs a command (without the slash) as the server player.
    private final Consumer<String> commands;

    public ClientPacketListener(Consumer<String> commands) { this.commands = commands; }

    public void sendCommand(String command) { commands.accept(command); }
}
