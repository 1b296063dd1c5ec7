// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.highlight.HighlighterRegistry.
package xaero.common.minimap.highlight;

import java.util.ArrayList;
import java.util.List;

public class HighlighterRegistry {
    private List<AbstractHighlighter> highlighters = new ArrayList<>();

    public List<AbstractHighlighter> getHighlighters() { return highlighters; }
}
