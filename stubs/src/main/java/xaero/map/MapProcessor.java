// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.map.MapProcessor.
package xaero.map;

import xaero.map.highlight.HighlighterRegistry;

public class MapProcessor {
    private final HighlighterRegistry registry = new HighlighterRegistry();

    public HighlighterRegistry getHighlighterRegistry() { return registry; }
}
