// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.server.level.ServerChunkCache.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private final ChunkGenerator generator = new ChunkGenerator();
    /**
     * Holds no noise or seed, unlike the game's per-level random state.
     */
    private final RandomState randomState = new RandomState();

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public boolean hasChunk(int x, int z) { return level.chunks.containsKey(ChunkPos.asLong(x, z)); }
    public ChunkGenerator getGenerator() { return generator; }
    public RandomState randomState() { return randomState; }
}
