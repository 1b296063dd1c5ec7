// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.level.ServerLevel.
package net.minecraft.server.level;

public class ServerLevel {
}
