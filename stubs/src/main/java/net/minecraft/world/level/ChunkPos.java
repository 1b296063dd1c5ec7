// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.ChunkPos.
package net.minecraft.world.level;

public class ChunkPos {
}
