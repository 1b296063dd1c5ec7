// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.waypoints.WaypointWorld.
package xaero.common.minimap.waypoints;

public class WaypointWorld {
    public WaypointSet currentSet = new WaypointSet();

    public WaypointSet getCurrentSet() { return currentSet; }
}
