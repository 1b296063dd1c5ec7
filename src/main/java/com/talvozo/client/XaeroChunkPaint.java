package com.talvozo.client;

import com.talvozo.TalvoZo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.highlight.AbstractHighlighter;
import xaero.common.minimap.highlight.HighlighterRegistry;
import xaero.common.minimap.write.MinimapWriter;

/**
 * Registers our chunk-paint highlighter into Xaero's minimap, when Xaero is
 * present. Discovers the registry reflectively from the live session: it reads
 * the private {@code highlighterRegistry} field off the {@code MinimapWriter},
 * and appends to the registry's {@code highlighters} list. Re-checks each call
 * so it re-attaches when Xaero switches to a new registry.
 */
final class XaeroChunkPaint {
    private static Field registryField;
    private static Field listField;
    private static RouteChunkHighlighter highlighter;
    private static HighlighterRegistry lastRegistry;

    private XaeroChunkPaint() {}

    /**
     * Cheap to call repeatedly; re-appends the highlighter only when Xaero
     * swapped to a new registry, so it costs effectively nothing otherwise.
     */
    static void ensureRegistered() {
        try {
            XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
            if (session == null || session.getMinimapProcessor() == null) {
                return;
            }
            MinimapWriter writer = session.getMinimapProcessor().getMinimapWriter();
            if (writer == null) {
                return;
            }

            if (registryField == null) {
                // Private Xaero field. If it is renamed, the NoSuchFieldException is caught below
                // and logged, and registration is skipped.
                registryField = MinimapWriter.class.getDeclaredField("highlighterRegistry");
                registryField.setAccessible(true);
            }
            HighlighterRegistry registry = (HighlighterRegistry) registryField.get(writer);
            if (registry == null || registry == lastRegistry) {
                return; // same registry as last time => still attached, nothing to do
            }

            // One shared instance, so contains() recognizes it in any registry it was already
            // added to.
            if (highlighter == null) {
                highlighter = new RouteChunkHighlighter();
            }
            if (listField == null) {
                listField = HighlighterRegistry.class.getDeclaredField("highlighters");
                listField.setAccessible(true);
            }
            @SuppressWarnings("unchecked")
            List<AbstractHighlighter> current = (List<AbstractHighlighter>) listField.get(registry);
            if (current == null || !current.contains(highlighter)) {
                // Replace with a new list containing the previous entries plus
                // ours; avoids UnsupportedOperationException on an immutable
                // list and works whether or not it was mutable.
                List<AbstractHighlighter> mutable = new ArrayList<>(current == null ? List.of() : current);
                mutable.add(highlighter);
                listField.set(registry, mutable);
                // A refresh is requested only after a real append and skipped when no handler
                // exists. An unchanged list triggers none.
                if (writer.getDimensionHighlightHandler() != null) {
                    writer.getDimensionHighlightHandler().requestRefresh();
                }
                TalvoZo.LOGGER.info("[Cobblemon Routes] Xaero chunk-paint highlighter registered.");
            }
            // Set only after success, so an exception above leaves the next call to retry this
            // registry.
            lastRegistry = registry;
        } catch (Throwable t) {
            TalvoZo.LOGGER.warn("[Cobblemon Routes] Could not register Xaero chunk highlighter: {}",
                    t.toString());
        }
    }
}
