package com.talvozo.client;

import com.talvozo.TalvoZo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xaero.map.MapProcessor;
import xaero.map.WorldMapSession;
import xaero.map.core.XaeroWorldMapCore;
import xaero.map.highlight.AbstractHighlighter;
import xaero.map.highlight.HighlighterRegistry;

/**
 * Registers the route/city chunk-paint highlighter into Xaero's World Map.
 *
 * Takes the registry from the live session's map processor, then reflectively
 * reads its private {@code highlighters} list and writes back a copy of it with
 * our highlighter appended.
 */
final class WorldmapChunkPaint {
    private static Field listField;
    private static WorldmapRouteChunkHighlighter highlighter;
    private static HighlighterRegistry lastRegistry;

    private WorldmapChunkPaint() {}

    /** Cheap to call repeatedly; re-appends only when Xaero swapped registries. */
    static void ensureRegistered() {
        try {
            WorldMapSession session = XaeroWorldMapCore.currentSession;
            if (session == null) {
                return;
            }
            MapProcessor processor = session.getMapProcessor();
            if (processor == null) {
                return;
            }

            HighlighterRegistry registry = processor.getHighlighterRegistry();
            // The same registry as last call still holds our highlighter; only a new registry from
            // Xaero needs the append.
            if (registry == null || registry == lastRegistry) {
                return;
            }

            // One shared instance for every registry, so the contains() check below recognizes it.
            if (highlighter == null) {
                highlighter = new WorldmapRouteChunkHighlighter();
            }
            if (listField == null) {
                listField = HighlighterRegistry.class.getDeclaredField("highlighters");
                listField.setAccessible(true);
            }

            @SuppressWarnings("unchecked")
            List<AbstractHighlighter> current = (List<AbstractHighlighter>) listField.get(registry);
            if (current == null || !current.contains(highlighter)) {
                // Writes back a fresh ArrayList instead of adding in place, so an unmodifiable
                // original list cannot throw.
                List<AbstractHighlighter> mutable = new ArrayList<>(current == null ? List.of() : current);
                mutable.add(highlighter);
                listField.set(registry, mutable);
                TalvoZo.LOGGER.info("[Cobblemon Routes] Xaero WORLD MAP chunk-paint highlighter registered.");
            }

            // Recorded only after the append succeeded; if anything above throws, lastRegistry
            // keeps its old value and the next call retries.
            lastRegistry = registry;
        } catch (Throwable t) {
            TalvoZo.LOGGER.warn("[Cobblemon Routes] Could not register Xaero world-map chunk highlighter: {}",
                    t.toString());
        }
    }
}
