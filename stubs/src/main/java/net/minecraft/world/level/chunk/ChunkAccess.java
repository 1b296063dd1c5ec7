// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

public class ChunkAccess {
}
