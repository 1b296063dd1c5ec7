package com.talvozo.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import xaero.common.XaeroMinimapSession;
import xaero.common.minimap.waypoints.Waypoint;
import xaero.common.minimap.waypoints.WaypointSet;
import xaero.common.minimap.waypoints.WaypointWorld;
import xaero.hud.minimap.waypoint.WaypointColor;

/**
 * Adds route waypoints to Xaero's Minimap. This class holds the compile-time
 * Xaero dependency; callers only reference it behind an {@code isModLoaded}
 * check.
 *
 * <p>Waypoints that arrive before Xaero's session, world and waypoint set are
 * ready are queued and flushed later via {@link #flushPending()}.
 */
public final class XaeroWaypoints {
    private XaeroWaypoints() {}

    /** A waypoint queued until Xaero's session is ready to accept it. */
    private record Pending(String name, int x, int y, int z) {}

    /** Thread-safe queue of waypoints not yet written. */
    private static final Queue<Pending> PENDING = new ConcurrentLinkedQueue<>();

    /** Adds (or queues) a named waypoint at the given coordinates. */
    public static void add(String name, int x, int y, int z) {
        if (!tryAdd(name, x, y, z)) {
            // Queued whenever Xaero is not ready. Nothing is dropped; flushPending() retries it.
            PENDING.add(new Pending(name, x, y, z));
        }
    }

    /** Flushes any waypoints queued before the world was ready. */
    public static void flushPending() {
        if (PENDING.isEmpty()) {
            return;
        }
        // Failures go to a side list rather than straight back into PENDING; otherwise poll()
        // would keep returning them and the loop would never end.
        List<Pending> requeue = new ArrayList<>();
        Pending p;
        while ((p = PENDING.poll()) != null) {
            if (!tryAdd(p.name(), p.x(), p.y(), p.z())) {
                requeue.add(p); // session still not ready; try again later
            }
        }
        PENDING.addAll(requeue);
    }

    /**
     * Attempts to write the waypoint into Xaero's current set. Returns false when
     * no session/world/set is active yet (so the caller retries later); true once
     * it has been added or one already exists at the same x/z.
     */
    private static boolean tryAdd(String name, int x, int y, int z) {
        XaeroMinimapSession session = XaeroMinimapSession.getCurrentSession();
        if (session == null) {
            return false;
        }
        WaypointWorld world = session.getWaypointsManager().getCurrentWorld();
        if (world == null) {
            return false;
        }
        WaypointSet set = world.getCurrentSet();
        if (set == null) {
            return false;
        }

        // Skip a duplicate (any waypoint already at this x/z).
        for (Waypoint existing : set.getList()) {
            // Deduplicates by x/z only, so a waypoint at the same column is skipped even when its
            // y or name differs. Returning true also removes it from the queue.
            if (existing.getX() == x && existing.getZ() == z) {
                return true;
            }
        }

        // The symbol is the uppercased first letter (Locale.ROOT, so it doesn't vary with the
        // user's locale), and an empty name gets "W".
        String symbol = name.isEmpty() ? "W" : name.substring(0, 1).toUpperCase(Locale.ROOT);
        set.getList().add(new Waypoint(x, y, z, name, symbol, WaypointColor.AQUA));
        return true;
    }
}
