/*
 * Checks the route layer without a running world: RouteData's NBT round trip, its naming counters
 * and road reset, loading of legacy or damaged tags, ZonePaint's choice between town, route and
 * open area for a chunk, AreaRegions' detection of districts enclosed by a loop of routes, and
 * RouteMapPayload's packing and codec. The helpers build inputs so each assertion reads as one
 * rule: reload forces RouteData checks through save and fromNbt, hit flattens a ZonePaint result
 * to a string, and triangle lays out a closed three-town loop.
 */
package com.talvozo.route;

import static org.junit.jupiter.api.Assertions.*;

import com.talvozo.network.RouteMapPayload;
import io.netty.buffer.Unpooled;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import org.junit.jupiter.api.Test;

class RouteRulesTest {
    /**
     * Saving into a fresh tag and rebuilding from it means a check on the result passes only if
     * the value was both written and read back; both calls get null as their second argument.
     */
    static RouteData reload(RouteData d) {
        return RouteData.fromNbt(d.save(new CompoundTag(), null), null);
    }

    /**
     * Each seg value goes into its own one-element array, so a call tests exactly one route
     * segment; the Hit is reduced to "CATEGORY index" so cases compare as strings.
     */
    static String hit(int cx, int cz, int[] cityX, int[] cityZ, int... seg) {
        ZonePaint.Hit h = ZonePaint.hitAt(cx, cz, cityX, cityZ, new int[]{seg[0]}, new int[]{seg[1]}, new int[]{seg[2]}, new int[]{seg[3]});
        return h.category() + " " + h.index();
    }

    /**
     * Corners at (ox, oz), (ox+640k, oz) and (ox+320k, oz+560k), joined a, b, c back to the first,
     * form a closed loop whose centroid is about (ox+320k, oz+187k); k=4 keeps the shape at four
     * times the size.
     */
    static AreaRegions triangle(int ox, int oz, int k) {
        List<BlockPos> c = List.of(new BlockPos(ox, 64, oz), new BlockPos(ox + 640 * k, 64, oz), new BlockPos(ox + 320 * k, 64, oz + 560 * k));
        return new AreaRegions(c, List.of(new RouteData.NamedRoute(c.get(0), c.get(1), "a"),
                new RouteData.NamedRoute(c.get(1), c.get(2), "b"), new RouteData.NamedRoute(c.get(2), c.get(0), "c")));
    }

    // RouteData: everything survives save and reload; counters keep climbing; resetRoads keeps towns.
    @Test
    void routeDataSavesAndReloads() {
        RouteData d = new RouteData();
        BlockPos a = new BlockPos(-100, 64, -5000), b = new BlockPos(300, 70, 20), c = new BlockPos(5, 60, -7);
        UUID p = UUID.randomUUID();
        d.addCity(a, "Alpha");
        // A town added with a null name reads back as "Town" after reload, while Alpha keeps its
        // given name.
        d.addCity(b, null);
        d.addCity(c, null);
        d.markRealName(a);
        d.markSeeded(a);
        d.markGymPlaced(b);
        d.markCompleted(a, b);
        // The route is named with b before a, yet later checks in a-then-b order find it, so the
        // edge ignores endpoint order; the first route gets number 1 and the caller's suffix.
        assertEquals("Route 1: Tunnel", d.getOrAssignRouteName(b, a, "Tunnel"));
        d.setFrontier(c, a, c.offset(3, 1, 0));
        d.markTrainersSpawned(a, b);
        d.setSpawnRelocated();
        d.setOwedEngagement(p, c);
        assertEquals("A1-Alpha", d.getOrAssignAreaName(-42L, "Alpha"));
        RouteData e = reload(d);
        assertEquals(new HashSet<>(d.cities()), new HashSet<>(e.cities()));
        assertEquals("Alpha", e.nameOf(a));
        assertEquals("Town", e.nameOf(b));
        assertTrue(e.hasRealName(a) && !e.hasRealName(b) && e.isSeeded(a) && !e.isSeeded(b) && e.isGymPlaced(b));
        assertTrue(e.isCompleted(b, a) && e.trainersSpawned(b, a) && !e.isCompleted(a, c) && e.spawnRelocated());
        assertEquals(c.offset(3, 1, 0), e.frontier(a, c));
        // The frontier on c-a is the only progress edge and does not count as a connection, so
        // connectionsOf(a) is 1, from the completed a-b road.
        assertEquals(1, e.progressEdges().size());
        assertEquals(List.of(new RouteData.NamedRoute(a, b, "Route 1: Tunnel")), e.completedNamedRoutes());
        assertEquals(1, e.connectionsOf(a));
        assertEquals(c, e.owedEngagement(p));
        assertEquals("A1-Alpha", e.areaName(-42L));
        // The counter survived reload, so the next route is number 2; a blank suffix falls back to
        // "Wilds", as does a null name for the second area, A2.
        assertEquals("Route 2: Wilds", e.getOrAssignRouteName(a, c, " "));
        assertEquals("A2-Wilds", e.getOrAssignAreaName(7L, null));
        // resetRoads drops completed roads, progress and seeded flags but keeps towns, real names,
        // gym and trainer flags, and route numbering restarts at 1.
        e.resetRoads();
        e = reload(e);
        assertTrue(e.completedNamedRoutes().isEmpty() && e.progressEdges().isEmpty() && !e.isSeeded(a));
        assertEquals(3, e.cityCount());
        assertTrue(e.hasRealName(a) && e.isGymPlaced(b) && e.trainersSpawned(a, b));
        assertEquals("Route 1: Cave", e.getOrAssignRouteName(a, b, "Cave"));
    }

    // RouteData: older or damaged saves load; walk names and bad entries are skipped, not fatal.
    @Test
    void legacyAndDamagedSavesLoad() {
        BlockPos a = new BlockPos(1, 2, 3), b = new BlockPos(-4, 5, -6);
        // edgeKey gives the key used in the routeNames and completed compounds, so these
        // hand-built tags match a stored a-b road.
        String edge = RouteData.edgeKey(a, b);
        CompoundTag nbt = new CompoundTag(), names = new CompoundTag(), done = new CompoundTag(), walks = new CompoundTag(),
                owed = new CompoundTag(), areas = new CompoundTag();
        nbt.putLongArray("cities", new long[]{a.asLong(), b.asLong()});
        names.putString(edge, "Route 4: Wilds");
        names.putString("walk-7", "Route 5: Wilds");
        nbt.put("routeNames", names);
        done.putBoolean(edge, true);
        done.putBoolean("walk-7", true);
        nbt.put("completed", done);
        walks.putLongArray("walk-7", new long[]{1, 2, 3});
        nbt.put("walks", walks);
        // An owed entry whose key is not a UUID is skipped rather than failing the load.
        owed.putLong("not-a-uuid", 5);
        nbt.put("owedEngagements", owed);
        // Area keys are parsed as numbers: "x" is skipped, "12" loads as area 12, and an unknown
        // id such as 0 gives null.
        areas.putString("x", "A9-Bad");
        areas.putString("12", "A1-Good");
        nbt.put("areaNames", areas);
        RouteData d = RouteData.fromNbt(nbt, null);
        assertEquals("Route 4: Wilds", d.completedNamedRoutes().get(0).name());
        // describeRoutes prints the route name, then both end towns; neither city has a stored
        // name, so both show as Town.
        assertEquals(List.of("Route 4: Wilds: Town ↔ Town"), d.describeRoutes());
        assertEquals(1, d.connectionsOf(a));
        // The walk-7 entries in routeNames, completed and walks are all dropped on load instead of
        // producing a route.
        assertTrue(d.walks().isEmpty());
        assertEquals("A1-Good", d.areaName(12));
        assertNull(d.areaName(0));
        assertEquals(List.of(), RouteData.fromNbt(new CompoundTag(), null).cities());
    }

    // ZonePaint: a town's core beats a route, a route beats a town's ring; corridors have round caps.
    @Test
    void zonePaintPrecedence() {
        // Two towns on the x axis and one horizontal segment; the single-town cases drop the
        // second town to isolate a town's ring against the route.
        int[] x = {0, 120}, z = {0, 0};
        int[] route = {-200, 20, 200, 20};
        // Chunk (0,0) lies near both the first town and the route, and the town's core wins.
        assertEquals("CITY 0", hit(0, 0, x, z, route));
        assertEquals("ROUTE 0", hit(3, 1, new int[]{0}, new int[]{0}, route));
        assertEquals("CITY 0", hit(4, -3, new int[]{0}, new int[]{0}, route));
        assertEquals("ROUTE 0", hit(-7, -1, new int[]{0}, new int[]{0}, route));
        // (-7,-1) is still in the corridor but (-7,-2) is not; AREA with index -1 means no town or
        // route claimed the chunk.
        assertEquals("AREA -1", hit(-7, -2, new int[]{0}, new int[]{0}, route));
        assertEquals("ROUTE 0", hit(13, 1, x, z, route));
        assertEquals("AREA -1", hit(15, 1, x, z, route));
        // Chunk (5,0) goes to the second town, so the first town in the list does not win by order
        // alone.
        assertEquals("CITY 1", hit(5, 0, x, z, route));
    }

    // AreaRegions: a loop bounds a named district with one id; open or oversized districts are wilderness.
    @Test
    void areaRegions() {
        // Offset -5003 repeats every check at negative coordinates, where >> 4 rounds toward
        // negative infinity.
        for (int o : new int[]{0, -5003}) {
            AreaRegions r = triangle(o, o, 1);
            // Chunk of the centroid: for o=0, 320>>4=20 and 187>>4=11; for o=-5003, -4683>>4=-293
            // and -4816>>4=-301.
            int cx = (o + 320) >> 4, cz = (o + 187) >> 4;
            long id = r.regionOf(cx, cz);
            assertNotEquals(AreaRegions.WILD, id);
            assertEquals(id, r.regionOf(cx + 3, cz - 2));
            // canonicalBlockPos turns the id back into a block position, which must fall in the
            // same region of a newly built layout and lie north of the centroid, at a smaller z.
            BlockPos canon = AreaRegions.canonicalBlockPos(id, 64);
            assertEquals(id, triangle(o, o, 1).regionOf(canon.getX() >> 4, canon.getZ() >> 4));
            assertTrue(canon.getZ() < o + 187);
            assertEquals(AreaRegions.WILD, r.regionOf(cx, (o - 100) >> 4));
            assertEquals(AreaRegions.WILD, r.regionOf(o >> 4, o >> 4));
        }
        // The fourfold triangle's centroid, about (1280, 747), is enclosed yet stays WILD because
        // the district is too large.
        assertEquals(AreaRegions.WILD, triangle(0, 0, 4).regionOf(1280 >> 4, 748 >> 4));
        assertEquals(AreaRegions.WILD, new AreaRegions(List.of(), List.of()).regionOf(0, 0));
        // RouteTracker keeps a network's regions until its revision moves: a road reset opens the district.
        RouteData d = new RouteData();
        BlockPos[] t = {new BlockPos(0, 64, 0), new BlockPos(640, 64, 0), new BlockPos(320, 64, 560)};
        for (BlockPos town : t) d.addCity(town, null);
        // (i+1)%3 wraps the last road back to the first town, closing the loop; each road is named
        // so it appears in completedNamedRoutes.
        for (int i = 0; i < 3; i++) {
            d.markCompleted(t[i], t[(i + 1) % 3]);
            d.getOrAssignRouteName(t[i], t[(i + 1) % 3], "Wilds");
        }
        // Chunk (20,11) is the centroid chunk worked out above for offset 0.
        assertNotEquals(AreaRegions.WILD, RouteTracker.regions(d, d.cities(), d.completedNamedRoutes()).regionOf(20, 11));
        d.resetRoads();
        // The same query gives WILD after resetRoads, so regions built before the reset are not
        // reused.
        assertEquals(AreaRegions.WILD, RouteTracker.regions(d, d.cities(), d.completedNamedRoutes()).regionOf(20, 11));
    }

    // RouteMapPayload: x/z packing keeps signs; the payload survives its codec.
    @Test
    void routeMapPacking() {
        // Opposite-sign pairs and both int extremes make packing keep each 32-bit half and its
        // sign intact.
        int[][] pts = {{1, -1}, {-1, 1}, {-30000000, 29999999}, {Integer.MIN_VALUE, Integer.MAX_VALUE}, {0, 0}};
        long[] packed = new long[pts.length];
        for (int i = 0; i < pts.length; i++) {
            packed[i] = RouteMapPayload.pack(pts[i][0], pts[i][1]);
            assertEquals(pts[i][0], RouteMapPayload.unpackX(packed[i]));
            assertEquals(pts[i][1], RouteMapPayload.unpackZ(packed[i]));
        }
        // No two points pack to the same long; (1,-1) and (-1,1) stay distinct.
        assertEquals(pts.length, java.util.Arrays.stream(packed).distinct().count());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), new RegistryAccess());
        RouteMapPayload.CODEC.encode(buf, RouteMapPayload.of(packed, new long[]{packed[2], packed[3]}));
        RouteMapPayload back = RouteMapPayload.CODEC.decode(buf);
        assertArrayEquals(packed, back.cities());
        assertArrayEquals(new long[]{packed[2], packed[3]}, back.routes());
        // A payload read from a tag without route data has an empty routes array rather than null.
        assertEquals(0, new RouteMapPayload(new CompoundTag()).routes().length);
    }
}
