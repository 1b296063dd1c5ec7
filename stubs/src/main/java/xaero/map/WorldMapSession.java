// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.map.WorldMapSession.
package xaero.map;

public class WorldMapSession {
    private final MapProcessor processor = new MapProcessor();

    public MapProcessor getMapProcessor() { return processor; }
}
