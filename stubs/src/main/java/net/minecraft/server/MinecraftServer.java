// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.MinecraftServer.
package net.minecraft.server;

public class MinecraftServer {
}
