// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.common.minimap.waypoints.WaypointSet.
package xaero.common.minimap.waypoints;

import java.util.ArrayList;
import java.util.List;

public class WaypointSet {
    private final List<Waypoint> list = new ArrayList<>();

    public List<Waypoint> getList() { return list; }
}
