// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.waypoints.WaypointsManager.
package xaero.common.minimap.waypoints;

public class WaypointsManager {
    public WaypointWorld currentWorld = new WaypointWorld();

    public WaypointWorld getCurrentWorld() { return currentWorld; }
}
