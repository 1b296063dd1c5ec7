// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.write.MinimapWriter.
package xaero.common.minimap.write;

import xaero.common.minimap.highlight.DimensionHighlighterHandler;
import xaero.common.minimap.highlight.HighlighterRegistry;

public class MinimapWriter {
    private HighlighterRegistry highlighterRegistry = new HighlighterRegistry();
    private final DimensionHighlighterHandler handler = new DimensionHighlighterHandler();

    public DimensionHighlighterHandler getDimensionHighlightHandler() { return handler; }
}
