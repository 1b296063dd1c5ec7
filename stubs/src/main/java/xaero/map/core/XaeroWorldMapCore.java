// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.map.core.XaeroWorldMapCore.
package xaero.map.core;

import xaero.map.WorldMapSession;

public class XaeroWorldMapCore {
    // Host: set once the world map is "ready" (null until then).
    public static WorldMapSession currentSession;
}
