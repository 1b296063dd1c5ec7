package com.talvozo.client;

import com.talvozo.TalvoZo;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.map.highlight.ChunkHighlighter;

/**
 * Xaero <em>World Map</em> highlighter that paints the shared route/city
 * {@link RouteMapClient} grid over the world map. Mirrors
 * {@link RouteChunkHighlighter} (the minimap version) but uses Xaero's
 * <b>world-map</b> classes ({@code xaero.map.highlight.*}, protected
 * {@code getColors} override). Registered reflectively in
 * {@link WorldmapChunkPaint}.
 *
 * Renders only in the Overworld, gated by the {@code xaero_chunk_paint} toggle.
 */
final class WorldmapRouteChunkHighlighter extends ChunkHighlighter {

    WorldmapRouteChunkHighlighter() {
        super(true);
    }

    private static boolean active(ResourceKey<Level> dim) {
        return TalvoZo.cfg().xaero_chunk_paint
                && Level.OVERWORLD.equals(dim)
                && RouteMapClient.hasData();
    }

    @Override
    public int calculateRegionHash(ResourceKey<Level> dim, int regionX, int regionZ) {
        // The hash follows RouteMapClient.version(), so every bumpVersion() call changes it. It is
        // always 0 while painting is inactive.
        return active(dim) ? RouteMapClient.version() : 0;
    }

    @Override
    public boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ) {
        return active(dim);
    }

    @Override
    public boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // Uses colorAt here but xaeroColorAt in getColors, so a chunk counted as highlit can still
        // get null colors.
        return active(dim) && RouteMapClient.colorAt(chunkX, chunkZ) != 0;
    }

    @Override
    protected int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        if (!active(dim)) {
            return null;
        }
        int color = RouteMapClient.xaeroColorAt(chunkX, chunkZ);
        // A 0 color gets the same null result as an inactive dimension.
        if (color == 0) {
            return null;
        }
        // Fill the whole result store with the one class color so the whole
        // chunk is painted.
        for (int i = 0; i < resultStore.length; i++) {
            resultStore[i] = color;
        }
        // Returns the shared resultStore itself, so the next call overwrites what this one
        // returned.
        return resultStore;
    }

    @Override
    public Component getChunkHighlightSubtleTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // Painted chunks carry no tooltip, subtle or blunt.
        return null;
    }

    @Override
    public Component getChunkHighlightBluntTooltip(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        return null;
    }

    @Override
    public void addMinimapBlockHighlightTooltips(List<Component> list,
                                                 ResourceKey<Level> dim, int blockX, int blockZ, int height) {
        // No block-level tooltips; chunks are painted as whole chunks.
    }
}
