// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.chunk.ChunkGenerator.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.biome.BiomeSource;

public class ChunkGenerator {
    private final BiomeSource biomeSource = new BiomeSource();

    public BiomeSource getBiomeSource() { return biomeSource; }
}
