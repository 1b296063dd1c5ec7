// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.MinimapProcessor.
package xaero.common.minimap;

import xaero.common.minimap.write.MinimapWriter;

public class MinimapProcessor {
    private final MinimapWriter writer = new MinimapWriter();

    public MinimapWriter getMinimapWriter() { return writer; }
}
