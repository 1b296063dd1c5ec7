// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.map.highlight.AbstractHighlighter.
package xaero.map.highlight;

import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class AbstractHighlighter {
    public abstract int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ);
    public abstract boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ);
    public abstract boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ);
    public abstract Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);
    public abstract Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ);
    public abstract void addMinimapBlockHighlightTooltips(List<Component> list, ResourceKey<Level> dim, int blockX, int blockZ, int height);
}
