// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.highlight.ChunkHighlighter.
package xaero.common.minimap.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class ChunkHighlighter extends AbstractHighlighter {
    protected final boolean coveringOutsideDiscovered;
    /** The colours of one chunk: centre, then the four sides. */
    protected final int[] resultStore = new int[5];

    protected ChunkHighlighter(boolean coveringOutsideDiscovered) { this.coveringOutsideDiscovered = coveringOutsideDiscovered; }

    protected abstract int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ);
}
