// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.levelgen.structure.Structure.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class Structure {
    final int radius;

    /** {@code radius}: half the width of a start's box, in blocks. */
    public Structure(int radius) { this.radius = radius; }

    /** A start centred on the chunk, on the surface; every biome is accepted. */
    public StructureStart generate(RegistryAccess registryAccess, ChunkGenerator generator, BiomeSource biomeSource,
            RandomState randomState, StructureTemplateManager templates, long seed, ChunkPos pos, int references,
            ServerLevel level, Predicate<Object> biome) {
        int x = pos.getMinBlockX() + 8, z = pos.getMinBlockZ() + 8;
        return new StructureStart(this, new BlockPos(x, level.getHeight(Heightmap.Types.WORLD_SURFACE, x, z), z));
    }
}
