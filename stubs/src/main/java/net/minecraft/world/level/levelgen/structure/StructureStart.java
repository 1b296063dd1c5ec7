// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.levelgen.structure.StructureStart.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkGenerator;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, new BlockPos(0, 0, 0));

    private final Structure structure;
    private final BoundingBox box;

    /** A start of {@code structure} whose box (its radius wide, 8 below to 24 above) is centred on {@code center}. */
    public StructureStart(Structure structure, BlockPos center) {
        this.structure = structure;
        int r = structure == null ? 0 : structure.radius;
        box = new BoundingBox(center.getX() - r, center.getY() - 8, center.getZ() - r, center.getX() + r, center.getY() + 24, center.getZ() + r);
    }

    public Structure getStructure() { return structure; }
    public BoundingBox getBoundingBox() { return box; }
    public boolean isValid() { return structure != null; }

    /** The plain host builds no pieces. */
    public void placeInChunk(ServerLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
            BoundingBox clip, ChunkPos chunk) {}
}
