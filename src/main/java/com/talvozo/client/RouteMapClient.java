package com.talvozo.client;

import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.network.RouteMapPayload;
import com.talvozo.route.AreaRegions;
import com.talvozo.route.ZonePaint;

/**
 * Client-side copy of the server's route map (city points and route endpoints, in chunks). Each overworld chunk is given one
 * of three colors by {@link ZonePaint}: city, route or area; area chunks are painted only inside a known region. The opacity
 * of each layer comes from the config.
 *
 * <p>Data is swapped as {@code volatile} {@code int[]}s; {@link #version()} increments on every update or refresh so consumers
 * can rebuild their cached colors only when it changes.
 */
public final class RouteMapClient {
    private RouteMapClient() {}

    /** Fixed category colors (magenta, orange, teal); opacity is config. */
    private static final int CITY_RGB = 0xFF00FF;
    private static final int ROUTE_RGB = 0xFF8000;
    private static final int AREA_RGB = 0x008080;

    /**
     * These are parallel arrays. Index i of cityX and cityZ is one city, and rax/raz and rbx/rbz
     * give the two endpoints of route i.
     */
    private static volatile int[] cityX = new int[0], cityZ = new int[0];
    private static volatile int[] rax = new int[0], raz = new int[0], rbx = new int[0], rbz = new int[0];
    private static volatile AreaRegions regions = AreaRegions.ofArrays(new int[0], new int[0], new int[0], new int[0], new int[0], new int[0]);
    /** Bumped on every data update or refresh. */
    private static volatile int version;

    public static int version() { return version; }

    /** Installs the decoded snapshot ([cities] packed-long array, [routes] flat pairs). */
    public static void update(RouteMapPayload payload) {
        long[] cities = payload.cities();
        int[] cx = new int[cities.length], cz = new int[cities.length];
        for (int i = 0; i < cities.length; i++) {
            cx[i] = RouteMapPayload.unpackX(cities[i]);
            cz[i] = RouteMapPayload.unpackZ(cities[i]);
        }
        long[] routes = payload.routes();
        // Routes arrive as flat endpoint pairs. An odd trailing element is ignored, so 5 longs
        // give 2 routes.
        int n = routes.length / 2;
        int[] ax = new int[n], az = new int[n], bx = new int[n], bz = new int[n];
        for (int i = 0; i < n; i++) {
            long a = routes[i * 2], b = routes[i * 2 + 1];
            ax[i] = RouteMapPayload.unpackX(a);
            az[i] = RouteMapPayload.unpackZ(a);
            bx[i] = RouteMapPayload.unpackX(b);
            bz[i] = RouteMapPayload.unpackZ(b);
        }
        // The arrays are fully built before they are published, and they are never modified after
        // this.
        cityX = cx; cityZ = cz;
        rax = ax; raz = az; rbx = bx; rbz = bz;
        // The regions are derived from the same new local arrays.
        regions = AreaRegions.ofArrays(cx, cz, ax, az, bx, bz);
        version++;
        TalvoZo.LOGGER.info("[Cobblemon Routes] Client route-map received: {} cities, {} routes (Xaero chunk-paint data).", cx.length, n);
    }

    /**
     * Either a city or a route is enough to count as having data.
     */
    public static boolean hasData() { return cityX.length > 0 || rax.length > 0; }

    /** The paint color (with opacity) of an overworld chunk, or {@code 0} if it gets no tint. */
    public static int colorAt(int chunkX, int chunkZ) {
        ZonePaint.Hit hit = ZonePaint.hitAt(chunkX, chunkZ, cityX, cityZ, rax, raz, rbx, rbz);
        TalvoZoConfig cfg = TalvoZo.cfg();
        return switch (hit.category()) {
            case CITY -> withOpacity(CITY_RGB, cfg.chunk_paint_city_opacity);
            case ROUTE -> withOpacity(ROUTE_RGB, cfg.chunk_paint_route_opacity);
            // Area chunks are painted only when they lie inside a known region.
            case AREA -> regions.regionOf(chunkX, chunkZ) != AreaRegions.WILD
                    ? withOpacity(AREA_RGB, cfg.chunk_paint_area_opacity) : 0;
        };
    }

    private static int withOpacity(int rgb, int percent) {
        // The percent is clamped to 0–100. For example, 40% gives 40 * 255 / 100 = 102 (0x66), so
        // a route is 0x66FF8000. Only 0% yields alpha 0, which returns 0 and skips the layer.
        int alpha = Math.max(0, Math.min(100, percent)) * 255 / 100;
        return alpha == 0 ? 0 : (alpha << 24) | rgb;
    }

    /** Forces consumers to rebuild without new data. */
    public static void bumpVersion() {
        version++;
    }

    /** Rebuilds the area regions from the current data and bumps the version. */
    public static void reload() {
        // Uses the stored arrays only, so no new payload is needed.
        regions = AreaRegions.ofArrays(cityX, cityZ, rax, raz, rbx, rbz);
        version++;
    }

    /**
     * The color rotated from {@code 0xAARRGGBB} to {@code 0xRRGGBBAA} for Xaero, or {@code 0} when the chunk gets no tint.
     */
    public static int xaeroColorAt(int chunkX, int chunkZ) {
        int argb = colorAt(chunkX, chunkZ);
        // Example: 0x66FF8000 becomes 0xFF800000 | 0x66 = 0xFF800066. The unsigned >>> keeps a
        // high alpha from sign-filling.
        return argb == 0 ? 0 : (argb << 8) | (argb >>> 24);
    }
}
