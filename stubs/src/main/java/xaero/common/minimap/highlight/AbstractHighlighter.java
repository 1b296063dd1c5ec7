// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.highlight.AbstractHighlighter.
package xaero.common.minimap.highlight;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

public abstract class AbstractHighlighter {
    public abstract boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ);
    public abstract boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ);
    public abstract void addChunkHighlightTooltips(InfoDisplayCompiler compiler, ResourceKey<Level> dim, int chunkX, int chunkZ, int sectionY);
}
