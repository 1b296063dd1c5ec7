// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.highlight.DimensionHighlighterHandler.
package xaero.common.minimap.highlight;

public class DimensionHighlighterHandler {
    public int refreshRequests;

    public void requestRefresh() { refreshRequests++; }
}
