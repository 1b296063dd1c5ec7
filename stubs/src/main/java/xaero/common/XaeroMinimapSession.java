// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.XaeroMinimapSession.
package xaero.common;

import xaero.common.minimap.MinimapProcessor;
import xaero.common.minimap.waypoints.WaypointsManager;

public class XaeroMinimapSession {
    // Host: set once the minimap is "ready" (null until then).
    public static XaeroMinimapSession current;
    private final WaypointsManager waypoints = new WaypointsManager();
    private final MinimapProcessor processor = new MinimapProcessor();

    public static XaeroMinimapSession getCurrentSession() { return current; }
    public WaypointsManager getWaypointsManager() { return waypoints; }
    public MinimapProcessor getMinimapProcessor() { return processor; }
}
