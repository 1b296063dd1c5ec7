// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.StructureManager.
package net.minecraft.world.level;

import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** Looks up the structure starts of a level's loaded chunks by their boxes. */
public class StructureManager {
    private final List<StructureStart> starts;

    public StructureManager(List<StructureStart> starts) { this.starts = starts; }

    /** The first start whose box holds {@code pos} and whose structure passes the test. */
    public StructureStart getStructureWithPieceAt(BlockPos pos, Predicate<Structure> test) {
        for (StructureStart s : starts) if (s.getBoundingBox().isInside(pos) && test.test(s.getStructure())) return s;
        return StructureStart.INVALID_START;
    }
}
