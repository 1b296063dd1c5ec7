package com.talvozo.route;

/**
 * Classifies chunks into one of <strong>three</strong> zones (city, route, or
 * area) by the distance of the chunk's center to city centers and route
 * segments.
 * <p>
 * Classification ranks the tight {@link #CITY_CORE} first, then routes (within
 * {@link #ROUTE_HALF} of a segment), then the wider {@link #CITY_RADIUS}; any
 * other chunk is an area.
 */
public final class ZonePaint {

    /** Outer city radius in blocks. */
    public static final int CITY_RADIUS = 96;
    /** Inner city radius that takes precedence over routes. */
    public static final int CITY_CORE   = 48;
    /** Half-width (perpendicular distance from the centerline) of a route. */
    public static final int ROUTE_HALF  = 28;

    // Precomputed squared radii so the hit-test loops stay cheap.
    private static final long CITY_R2     = (long) CITY_RADIUS * CITY_RADIUS;
    /**
     * Squares are kept as long so comparisons against long distances never overflow.
     */
    private static final long CITY_CORE_R2 = (long) CITY_CORE * CITY_CORE;
    private static final long ROUTE_R2    = (long) ROUTE_HALF * ROUTE_HALF;

    public enum Category { CITY, ROUTE, AREA }

    /**
     * What a chunk is.
     *
     * @param index the hit zone's index in its category's list, or {@code -1}
     *              for an uncovered {@link Category#AREA}
     */
    public record Hit(Category category, int index) {}

    private ZonePaint() {}

    /**
     * Classify the 16×16 chunk at ({@code chunkX}, {@code chunkZ}), using the
     * block at the chunk's center.
     *
     * @param cityX city center X coordinates
     * @param cityZ city center Z coordinates
     * @param rax   route segment start X coordinates
     * @param raz   route segment start Z coordinates
     * @param rbx   route segment end X coordinates
     * @param rbz   route segment end Z coordinates
     */
    public static Hit hitAt(int chunkX, int chunkZ,
                            int[] cityX, int[] cityZ,
                            int[] rax, int[] raz, int[] rbx, int[] rbz) {
        // The centre block of the chunk is chunk * 16 + 8. Chunk 2 gives block 40 and chunk -1
        // gives block -8.
        int bx = (chunkX << 4) + 8;
        int bz = (chunkZ << 4) + 8;

        // A city's tight core wins unconditionally.
        for (int i = 0; i < cityX.length; i++) {
            // Long arithmetic keeps large coordinate differences from overflowing when squared.
            // cityX and cityZ must be the same length.
            long dx = bx - cityX[i], dz = bz - cityZ[i];
            // The first matching index wins, so array order decides between overlapping cities.
            if (dx * dx + dz * dz <= CITY_CORE_R2) return new Hit(Category.CITY, i);
        }
        // Next: distance to the route's centerline segment.
        for (int i = 0; i < rax.length; i++) {
            // A 28-block half-width makes a 56-block corridor. It beats the outer city ring, so a
            // point 60 blocks from a centre but 20 from a route is ROUTE.
            if (distToSegSq(bx, bz, rax[i], raz[i], rbx[i], rbz[i]) <= ROUTE_R2)
                return new Hit(Category.ROUTE, i);
        }
        // Then the wider city radius.
        for (int i = 0; i < cityX.length; i++) {
            long dx = bx - cityX[i], dz = bz - cityZ[i];
            if (dx * dx + dz * dz <= CITY_R2) return new Hit(Category.CITY, i);
        }
        // last fallback: an AREA.
        return new Hit(Category.AREA, -1);
    }

    /** Squared distance from (px,pz) to segment (ax,az)–(bx,bz). */
    static long distToSegSq(int px, int pz, int ax, int az, int bx, int bz) {
        double dx = bx - ax, dz = bz - az;
        double lenSq = dx * dx + dz * dz;
        // A zero-length segment has t = 0, which reduces to distance from the point a.
        double t = lenSq <= 0 ? 0 : ((px - ax) * dx + (pz - az) * dz) / lenSq;
        // Clamping t to 0..1 measures past the ends to the nearest endpoint, so corridors have
        // round caps.
        t = Math.max(0, Math.min(1, t));
        double cx = ax + t * dx, cz = az + t * dz;
        double ex = px - cx, ez = pz - cz;
        // The fractional part is truncated before the comparison with the squared radius.
        return (long) (ex * ex + ez * ez);
    }
}
