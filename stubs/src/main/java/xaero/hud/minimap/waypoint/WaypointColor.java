// Stand-in for Xaero's Minimap / World Map (plain stand-in): xaero.hud.minimap.waypoint.WaypointColor.
package xaero.hud.minimap.waypoint;

public enum WaypointColor { AQUA }
