// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.waypoints.Waypoint.
package xaero.common.minimap.waypoints;

import xaero.hud.minimap.waypoint.WaypointColor;

public class Waypoint {
    public final int x, y, z;
    public final String name, symbol;
    public final WaypointColor color;

    public Waypoint(int x, int y, int z, String name, String symbol, WaypointColor color) {
        this.x = x; this.y = y; this.z = z; this.name = name; this.symbol = symbol; this.color = color;
    }

    public int getX() { return x; }
    public int getZ() { return z; }
}
