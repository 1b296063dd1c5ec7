package com.talvozo.route;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;

/**
 * Derives the AREA regions of the painted road network.
 *
 * <p>The painted CITY + ROUTE skeleton divides the world into districts: connected
 * components of non-network chunks (4-connectivity). A district that reaches the bbox
 * margin, or spans more than {@link #MAX_REGION_SPAN_CHUNKS} chunks, is open wilderness;
 * one flood fill classifies it: bounded components are regions, open ones are {@link #WILD}.
 *
 * <p>A bounded district's region id is the packed minimum of its cells; use
 * {@link #canonicalBlockPos} for a block position in that chunk.
 */
public final class AreaRegions {

    /** Region id meaning "open wilderness — outside paint range". */
    public static final long WILD = Long.MIN_VALUE;

    /** Max span of a bounded district in chunks. */
    public static final int MAX_REGION_SPAN_CHUNKS = 96;

    /** Memo cap; cleared wholesale on overflow. */
    private static final int MEMO_LIMIT = 262_144;

    /**
     * Slack in chunks beyond the outermost city or route end. A fill that steps past it marks its
     * district open.
     */
    private static final int BBOX_MARGIN_CHUNKS = 4;

    private final int[] cityX, cityZ;               // CITY centers
    private final int[] rax, raz, rbx, rbz;         // ROUTE endpoints
    /** True when no network exists at all — every chunk is wilderness, no scan needed. */
    private final boolean empty;
    private final int minCx, maxCx, minCz, maxCz;
    /**
     * Chunk key to region id for every chunk a fill visited, so one fill answers its whole
     * district.
     */
    private final Map<Long, Long> memo = new ConcurrentHashMap<>();

    public AreaRegions(List<BlockPos> cities, List<RouteData.NamedRoute> routes) {
        cityX = new int[cities.size()];
        cityZ = new int[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cityX[i] = cities.get(i).getX();
            cityZ[i] = cities.get(i).getZ();
        }
        rax = new int[routes.size()];
        raz = new int[routes.size()];
        rbx = new int[routes.size()];
        rbz = new int[routes.size()];
        for (int i = 0; i < routes.size(); i++) {
            RouteData.NamedRoute route = routes.get(i);
            rax[i] = route.a().getX();
            raz[i] = route.a().getZ();
            rbx[i] = route.b().getX();
            rbz[i] = route.b().getZ();
        }
        empty = cityX.length == 0 && rax.length == 0;

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < cityX.length; i++) {
            minX = Math.min(minX, cityX[i]);
            maxX = Math.max(maxX, cityX[i]);
            minZ = Math.min(minZ, cityZ[i]);
            maxZ = Math.max(maxZ, cityZ[i]);
        }
        for (int i = 0; i < rax.length; i++) {
            minX = Math.min(minX, Math.min(rax[i], rbx[i]));
            maxX = Math.max(maxX, Math.max(rax[i], rbx[i]));
            minZ = Math.min(minZ, Math.min(raz[i], rbz[i]));
            maxZ = Math.max(maxZ, Math.max(raz[i], rbz[i]));
        }
        // >> 4 floors negatives: x = -1 is chunk -1, minus the margin gives -5. With no network
        // these stay at sentinel-derived values, which are unused because empty is checked first.
        this.minCx = (minX >> 4) - BBOX_MARGIN_CHUNKS;
        this.maxCx = (maxX >> 4) + BBOX_MARGIN_CHUNKS;
        this.minCz = (minZ >> 4) - BBOX_MARGIN_CHUNKS;
        this.maxCz = (maxZ >> 4) + BBOX_MARGIN_CHUNKS;
    }

    /** Takes the arrays and precomputed chunk bounds as they are. */
    private AreaRegions(int[] cityX, int[] cityZ, int[] rax, int[] raz, int[] rbx, int[] rbz,
                        boolean empty, int minCx, int maxCx, int minCz, int maxCz) {
        // The arrays are kept, not copied; callers must not change them afterwards.
        this.cityX = cityX;
        this.cityZ = cityZ;
        this.rax = rax;
        this.raz = raz;
        this.rbx = rbx;
        this.rbz = rbz;
        this.empty = empty;
        this.minCx = minCx;
        this.maxCx = maxCx;
        this.minCz = minCz;
        this.maxCz = maxCz;
    }

    /** Build from raw city and route endpoint arrays — same semantics as the list constructor. */
    public static AreaRegions ofArrays(int[] cityX, int[] cityZ, int[] rax, int[] raz, int[] rbx, int[] rbz) {
        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minZ = Integer.MAX_VALUE, maxZ = Integer.MIN_VALUE;
        for (int i = 0; i < cityX.length; i++) {
            minX = Math.min(minX, cityX[i]);
            maxX = Math.max(maxX, cityX[i]);
            minZ = Math.min(minZ, cityZ[i]);
            maxZ = Math.max(maxZ, cityZ[i]);
        }
        for (int i = 0; i < rax.length; i++) {
            minX = Math.min(minX, Math.min(rax[i], rbx[i]));
            maxX = Math.max(maxX, Math.max(rax[i], rbx[i]));
            minZ = Math.min(minZ, Math.min(raz[i], rbz[i]));
            maxZ = Math.max(maxZ, Math.max(raz[i], rbz[i]));
        }
        return new AreaRegions(cityX, cityZ, rax, raz, rbx, rbz,
                cityX.length == 0 && rax.length == 0,
                (minX >> 4) - BBOX_MARGIN_CHUNKS, (maxX >> 4) + BBOX_MARGIN_CHUNKS,
                (minZ >> 4) - BBOX_MARGIN_CHUNKS, (maxZ >> 4) + BBOX_MARGIN_CHUNKS);
    }

    /** Region of a chunk: {@link #WILD} on the network or in open wilderness, else the packed
     *  minimum cell of its bounded district. */
    public long regionOf(int chunkX, int chunkZ) {
        // Outside the bounds every chunk is open wilderness, answered without a fill.
        if (empty || chunkX < minCx || chunkX > maxCx || chunkZ < minCz || chunkZ > maxCz) {
            return WILD;
        }
        long key = pack(chunkX, chunkZ);
        Long cached = memo.get(key);
        if (cached != null) {
            return cached;
        }
        // Network chunks are WILD and never enter the memo.
        if (isNetwork(chunkX, chunkZ)) {
            return WILD;
        }

        Set<Long> visited = new HashSet<>();
        ArrayDeque<Long> frontier = new ArrayDeque<>();
        visited.add(key);
        frontier.add(key);
        // This is the smallest packed key seen. z sits in the high bits, so keys order by z, then
        // by x as unsigned: (x=-1, z=0) packs to 0xFFFFFFFF, above (x=5, z=0) = 5. A completed
        // fill yields the same id from any start chunk.
        long canonical = key;
        boolean open = false;
        int minX = chunkX, maxX = chunkX, minZ = chunkZ, maxZ = chunkZ;
        scan:
        while (!frontier.isEmpty()) {
            long cur = frontier.pollFirst();
            int cx = unpackX(cur), cz = unpackZ(cur);
            for (int dir = 0; dir < 4; dir++) {
                int nx = cx + (dir == 0 ? 1 : dir == 1 ? -1 : 0);
                int nz = cz + (dir == 2 ? 1 : dir == 3 ? -1 : 0);
                // The border test comes before the network test, so any step past the bounds opens
                // the district, even onto a chunk that would be network.
                if (nx < minCx || nx > maxCx || nz < minCz || nz > maxCz) {
                    open = true; // the district reaches past the bbox margin
                    break scan;
                }
                if (isNetwork(nx, nz)) {
                    continue;
                }
                long nk = pack(nx, nz);
                if (!visited.add(nk)) {
                    continue;
                }
                minX = Math.min(minX, nx);
                maxX = Math.max(maxX, nx);
                minZ = Math.min(minZ, nz);
                maxZ = Math.max(maxZ, nz);
                // The span is max minus min. A district up to 97 chunks wide (e.g. 0..96) stays
                // bounded; at 98 the fill stops as open.
                if (maxX - minX > MAX_REGION_SPAN_CHUNKS || maxZ - minZ > MAX_REGION_SPAN_CHUNKS) {
                    open = true;
                    break scan;
                }
                if (nk < canonical) {
                    canonical = nk;
                }
                frontier.addLast(nk);
            }
        }

        // An early break leaves visited partial. Those chunks are still stored as WILD, which
        // holds for the whole district because reaching the border or an oversized span is a
        // property of the district.
        long result = open ? WILD : canonical;
        // The map is cleared whole rather than evicted, so its size can exceed MEMO_LIMIT by up to
        // one fill.
        if (memo.size() > MEMO_LIMIT) {
            memo.clear();
        }
        for (long v : visited) {
            memo.put(v, result);
        }
        return result;
    }

    /** A block at the center of a region's chunk. */
    public static BlockPos canonicalBlockPos(long canonical, int y) {
        // The chunk is shifted to its first block, then 8 is added for the middle: chunk (-2, 3)
        // gives block (-24, y, 56).
        return new BlockPos((unpackX(canonical) << 4) + 8, y, (unpackZ(canonical) << 4) + 8);
    }

    /** True when the paint at this chunk is anything other than AREA. */
    private boolean isNetwork(int chunkX, int chunkZ) {
        return ZonePaint.hitAt(chunkX, chunkZ, cityX, cityZ, rax, raz, rbx, rbz).category()
                != ZonePaint.Category.AREA;
    }

    private static long pack(int x, int z) {
        // The mask stops a negative x from sign-extending into the z half. unpackX truncates and
        // unpackZ shifts arithmetically to undo it.
        return ((long) z << 32) | (x & 0xFFFFFFFFL);
    }

    private static int unpackX(long v) {
        return (int) v;
    }

    private static int unpackZ(long v) {
        return (int) (v >> 32);
    }
}
