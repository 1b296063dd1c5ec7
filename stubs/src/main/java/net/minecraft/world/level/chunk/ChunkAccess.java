// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.chunk.ChunkAccess.
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/** A loaded chunk: its position and the structure starts that begin in it. */
public class ChunkAccess {
    private final Level level;
    private final ChunkPos pos;
    private final Map<Structure, StructureStart> starts = new LinkedHashMap<>();

    public ChunkAccess(Level level, ChunkPos pos) { this.level = level; this.pos = pos; }

    public Level getLevel() { return level; }
    public ChunkPos getPos() { return pos; }
    public Map<Structure, StructureStart> getAllStarts() { return starts; }
}
