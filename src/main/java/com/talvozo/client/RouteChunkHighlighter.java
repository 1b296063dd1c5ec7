package com.talvozo.client;

import com.talvozo.TalvoZo;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import xaero.common.minimap.highlight.ChunkHighlighter;
import xaero.hud.minimap.info.render.compile.InfoDisplayCompiler;

/**
 * Paints cities, routes and areas in different colors over the Xaero's Minimap overworld, using the route data received
 * from the server ({@link RouteMapClient}).
 */
final class RouteChunkHighlighter extends ChunkHighlighter {
    /** Set once the first tinted chunk has been logged. */
    private static boolean firstPaintLogged;

    RouteChunkHighlighter() { super(true); }

    /** Paint only in the overworld, only while enabled, and only once route data has arrived from the server. */
    private static boolean active(ResourceKey<Level> dim) {
        // Checked on every region and chunk query, so turning the config flag off stops painting
        // without clearing the route data.
        return TalvoZo.cfg().xaero_chunk_paint
                && Level.OVERWORLD.equals(dim)
                && RouteMapClient.hasData();
    }

    @Override public boolean regionHasHighlights(ResourceKey<Level> dim, int regionX, int regionZ) { return active(dim); }
    @Override public boolean chunkIsHighlit(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        // colorAt is 0 both for untinted chunks and for a layer whose opacity gives zero alpha.
        return active(dim) && RouteMapClient.colorAt(chunkX, chunkZ) != 0;
    }

    /** Same tint for every color slot: a solid per-category fill. */
    @Override protected int[] getColors(ResourceKey<Level> dim, int chunkX, int chunkZ) {
        if (!active(dim)) return null;
        int color = RouteMapClient.xaeroColorAt(chunkX, chunkZ);
        if (color == 0) return null;
        // The static flag makes this log at most once per class load in normal use.
        if (!firstPaintLogged) {
            firstPaintLogged = true;
            TalvoZo.LOGGER.info("[Cobblemon Routes] Xaero chunk-paint is rendering (first tinted chunk at {}, {}).",
                    chunkX, chunkZ);
        }
        // The inherited resultStore is filled and returned on every call, so each chunk overwrites
        // the previous result.
        for (int i = 0; i < resultStore.length; i++) resultStore[i] = color;
        return resultStore;
    }

    /** No tooltips are added. */
    @Override public void addChunkHighlightTooltips(InfoDisplayCompiler compiler, ResourceKey<Level> dim, int chunkX, int chunkZ, int sectionY) {
    }
}
