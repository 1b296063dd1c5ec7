// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.level.ChunkEvent.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;

    protected ChunkEvent(ChunkAccess chunk) { this.chunk = chunk; }

    public ChunkAccess getChunk() { return chunk; }
    public Level getLevel() { return chunk.getLevel(); }

    /** Posted by ServerLevel when it loads a chunk. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk) { super(chunk); }
    }
}
