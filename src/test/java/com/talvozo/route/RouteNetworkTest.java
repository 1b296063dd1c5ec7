/*
 * Exercises the overworld road network: towns from placed structures or added by command, roads
 * laid a few steps per tick with lights, spawn and trainers, the map paint and toast payloads sent
 * to the player, gym placement, and roads that walk outward from a lone town. Each test uses its
 * own coordinates, thousands of blocks from the others. Rules change through rule, payloads are
 * read from NetworkManager.SENT after a mark taken before the action, and restart stops and starts
 * the server on the same world so saved roads and walks can be compared with those loaded.
 */
package com.talvozo.route;

import static org.junit.jupiter.api.Assertions.*;

import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.talvozo.InGame;
import com.talvozo.network.RouteMapPayload;
import com.talvozo.network.RouteToastPayload;
import com.talvozo.network.WaypointDiscoveredPayload;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeManager;
import com.talvozo.nuzlocke.NuzlockeRules;
import dev.architectury.networking.NetworkManager;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RouteNetworkTest extends InGame {
    /**
     * Chunks in which the test gym's start was asked to place a piece. The list is shared by every
     * test in the class, and the gym test only looks for a chunk near its own town.
     */
    static final List<ChunkPos> gymBuilt = new ArrayList<>();

    @BeforeAll
    static void towns() {
        // Igloos become the town structure for every test in the class.
        rule("route_city_structure_tags", List.of("minecraft:igloo"));
    }

    static ServerLevel ow() { return Launcher.server.overworld(); }

    static void rule(String k, Object v) {
        NuzlockeRules r = NuzlockeManager.effectiveRules();
        // The value's type picks the overload: a Boolean, an Integer, a List turned into strings,
        // and anything else cast to String. Each call builds on the current effective rules, so a
        // change stays in force until it is set back.
        NuzlockeData.get(Launcher.server).configureWorld(v instanceof Boolean b ? r.with(k, b) : v instanceof Integer i
                ? r.with(k, i) : v instanceof List<?> l ? r.withStrings(k, l.stream().map(String::valueOf).toList()) : r.with(k, (String) v));
    }

    static void place(String id, int x, int y, int z) {
        ow().placeStructure(ResourceLocation.withDefaultNamespace(id), new BlockPos(x, y, z));
    }

    static boolean column(int x, int z, Block b) {
        // Only y 30 to 119 is searched, so a block outside that band isn't found.
        for (int y = 30; y < 120; y++) if (ow().getBlockState(new BlockPos(x, y, z)).is(b)) return true;
        return false;
    }

    static <T> List<T> sent(int from, Class<T> type) {
        List<T> out = new ArrayList<>();
        // SENT only grows, so passing a size taken before an action limits the result to payloads
        // sent since then. Entries for other players are skipped by comparing the player
        // reference.
        for (var e : NetworkManager.SENT.subList(from, NetworkManager.SENT.size()))
            if (e.getKey() == player() && type.isInstance(e.getValue())) out.add(type.cast(e.getValue()));
        return out;
    }

    static List<BlockPos> townsNear(int x, int z, int r) {
        // A square test on x and z: r 9 means within 9 blocks on each axis, and r 0 needs an exact
        // match.
        return RouteData.get(ow()).cities().stream().filter(c -> Math.abs(c.getX() - x) <= r && Math.abs(c.getZ() - z) <= r).toList();
    }

    static void registerGym() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "test_gym");
        // The registry lasts longer than a single test, so a second registration is skipped.
        if (BuiltInRegistries.STRUCTURE.containsKey(id)) return;
        Registry.register(BuiltInRegistries.STRUCTURE, id, new Structure(4) {
            @Override public StructureStart generate(RegistryAccess a, ChunkGenerator g, BiomeSource b, RandomState r,
                    StructureTemplateManager t, long seed, ChunkPos pos, int refs, ServerLevel level, Predicate<Object> biome) {
                // The start is centred on the box that default generation would give. Placing it
                // records the chunk instead of building anything, so a test can see whether and
                // where the gym was placed.
                return new StructureStart(this, super.generate(a, g, b, r, t, seed, pos, refs, level, biome).getBoundingBox().getCenter()) {
                    @Override public void placeInChunk(ServerLevel l, StructureManager m, ChunkGenerator gen, RandomSource rs, BoundingBox clip, ChunkPos c) {
                        gymBuilt.add(c);
                    }
                };
            }
        });
        // The structure is added to the cobblemon_routes:gyms tag, which the gym test relies on.
        BuiltInRegistries.STRUCTURE.addToTag(TagKey.create(Registries.STRUCTURE, ResourceLocation.fromNamespaceAndPath("cobblemon_routes", "gyms")), id);
    }

    // Job 18: towns from loaded structures by tag, roads laid step by step, lights, spawn, trainers, paint, all-structures.
    @Test
    void townsFromStructuresGetRoadsSpawnTrainersAndPaint() {
        rule("path_block_material", "minecraft:cobblestone");
        rule("route_surface_illumination", "ON");
        rule("route_trainer_density", "BRUTAL");
        // Payloads before this index belong to earlier actions and are ignored by sent.
        int mark = NetworkManager.SENT.size();
        place("igloo", 2400, 70, 2400);
        place("igloo", 2400, 70, 2600);
        // This igloo is placed below the surface, so it doesn't become a town.
        place("igloo", 2500, -50, 2500);
        run("/tp 2400 90 2500");
        tick(5);
        assertEquals(2, townsNear(2400, 2500, 150).size(), "only surface igloos are towns");
        // z 2550 lies midway between the two towns, and after 5 ticks the road has not reached it
        // yet.
        assertFalse(column(2400, 2550, Blocks.COBBLESTONE), "the road is built step by step");
        BlockPos a = townsNear(2400, 2400, 9).get(0), b = townsNear(2400, 2600, 9).get(0);
        RouteData d = RouteData.get(ow());
        for (int i = 0; i < 30 && !d.isCompleted(a, b); i++) tick(5);
        assertTrue(d.isCompleted(a, b));
        for (int z = 2420; z <= 2580; z += 20) assertTrue(column(2400, z, Blocks.COBBLESTONE), "road at z " + z);
        // Lanterns stand beside the road at x 2401 but not at every z: z 2512 has one and z 2500
        // does not.
        assertTrue(column(2401, 2512, Blocks.LANTERN) && !column(2401, 2500, Blocks.LANTERN));
        BlockPos spawn = ow().getSharedSpawnPos();
        assertFalse(townsNear(spawn.getX(), spawn.getZ(), 9).isEmpty(), "spawn moved into a town: " + spawn);
        // The BRUTAL density puts trainers inside the box around the road.
        assertFalse(ow().getEntities(null, new AABB(2380, 0, 2400, 2420, 200, 2600), e -> e instanceof TrainerMob).isEmpty());
        List<RouteMapPayload> paint = sent(mark, RouteMapPayload.class);
        // The last paint carries every known town and two entries for each completed named route.
        RouteMapPayload last = paint.get(paint.size() - 1);
        assertEquals(d.cityCount(), last.cities().length);
        assertEquals(2 * d.completedNamedRoutes().size(), last.routes().length);

        place("desert_pyramid", 2300, 70, 2500);
        run("/tp 2300 90 2500");
        // A desert pyramid isn't in the town tag, so a scan adds nothing until
        // connect_all_structures makes every structure a node. The rule is turned off again
        // afterwards.
        assertTrue(run("/routes scan 1").contains("+0 new node(s)"));
        rule("connect_all_structures", true);
        assertTrue(run("/routes scan 1").contains("+1 new node(s)"));
        rule("connect_all_structures", false);
    }

    static int load(RouteData d, BlockPos town) {
        // A town's load is its road count plus one while a walk from it is still under way; the
        // walk's key is built from the town's packed position.
        return d.connectionsOf(town) + (d.walks().containsKey("walk-" + town.asLong()) ? 1 : 0);
    }

    // Roads per town: neither end of a road goes over the cap (a walk counts); idle loop closing runs on the tick.
    @Test
    void roadsKeepTheCapAndIdleLoopsClose() {
        rule("max_route_connections", 1);
        rule("route_loop_closing", true);
        // One centre town, with three others 300 blocks east, south and west of it.
        int[][] at = {{6000, -6000}, {6300, -6000}, {6000, -6300}, {5700, -6000}};
        for (int[] p : at) {
            run("/tp " + p[0] + " 90 " + p[1]);
            run("/routes addcity");
        }
        RouteData d = RouteData.get(ow());
        List<BlockPos> towns = townsNear(6000, -6000, 400);
        for (int i = 0; i < 60 && d.completedNamedRoutes().size() < 2; i++) tick(5);
        // With a cap of one, the four towns pair off into two roads and each town has a load of
        // exactly 1.
        assertEquals(2, d.completedNamedRoutes().size());
        for (BlockPos t : towns) assertEquals(1, load(d, t), t.toShortString());
        rule("max_route_connections", 2);
        // Raising the cap lets idle loop closing add a third road. Rounds of 50 ticks give it
        // time, and no town goes past 2.
        for (int i = 0; i < 60 && d.completedNamedRoutes().size() < 3; i++) tick(50);
        assertEquals(3, d.completedNamedRoutes().size());
        for (BlockPos t : towns) assertTrue(load(d, t) <= 2, t.toShortString());
    }

    // Gyms: a town found from a distance gets its one gym roll once the chunks round it are loaded.
    @Test
    void gymWaitsForTheChunksRoundItsTown() {
        registerGym();
        place("igloo", -6000, 70, 6000);
        // From 150 blocks away the town gets registered, but isGymPlaced stays false until the
        // player stands at the town.
        run("/tp -6000 90 6150");
        tick(40);
        BlockPos t = townsNear(-6000, 6000, 9).get(0);
        assertFalse(RouteData.get(ow()).isGymPlaced(t));
        run("/tp -6000 90 6000");
        tick(40);
        // Shifting block coordinates right by 4 gives chunk coordinates. Any gym piece placed
        // within 8 chunks of the town's chunk passes.
        assertTrue(gymBuilt.stream().anyMatch(c -> Math.abs(c.x - (t.getX() >> 4)) <= 8 && Math.abs(c.z - (t.getZ() >> 4)) <= 8), gymBuilt::toString);
    }

    // Walks: a lone town sends a road out, saved as it goes; it resumes after a restart (the joining player gets the
    // map paint); a town found ahead adopts it, its name and its one "random" material, and the rest resumes too.
    @Test
    void walkResumesAndIsAdoptedByATownAhead() {
        rule("path_block_material", "random");
        rule("max_route_connections", 2);
        run("/tp 6000 90 6000");
        run("/routes addcity Home");
        BlockPos home = townsNear(6000, 6000, 9).get(0);
        String key = "walk-" + home.asLong();
        // The walk's route name is read before the walk moves, so it can be compared with the
        // adopted road's name at the end.
        String name = RouteData.get(ow()).routeNameByKey(key);
        tick(10);
        // w[1] holds the bearing as double bits and w[2] the packed head position, and w[3] must
        // read 80 after 10 ticks.
        long[] w = RouteData.get(ow()).walks().get(key);
        assertEquals(80, w[3]);
        BlockState material = ow().getBlockState(BlockPos.of(w[2]));
        // With the random material, the block at the head is a real material, neither dirt path
        // nor air.
        assertFalse(material.is(Blocks.DIRT_PATH) || material.isAir(), material::toString);
        int mark = NetworkManager.SENT.size();
        RouteData d = restart();
        // The restart makes the player join again, and the first paint sent to them includes the
        // home town.
        RouteMapPayload paint = sent(mark, RouteMapPayload.class).get(0);
        assertTrue(Arrays.stream(paint.cities()).anyMatch(c -> c == RouteMapPayload.pack(home.getX(), home.getZ())));
        // The walk's saved state loads back unchanged.
        assertArrayEquals(w, d.walks().get(key));
        tick(5);
        BlockPos at = BlockPos.of(d.walks().get(key)[2]);
        // After 5 more ticks the head is farther from home, which shows the walk resumed after the
        // restart.
        assertTrue(distSq(at, home) > distSq(BlockPos.of(w[2]), home));
        double bearing = Double.longBitsToDouble(w[1]);
        // A point 400 blocks from home along the walk's bearing, using cos for x and sin for z;
        // for example, bearing 0 gives home plus (400, 0).
        int x = home.getX() + (int) (400 * Math.cos(bearing)), z = home.getZ() + (int) (400 * Math.sin(bearing));
        run("/tp " + x + " 90 " + z);
        run("/routes addcity Ahead");
        BlockPos ahead = townsNear(x, z, 0).get(0);
        // Registering a town ahead ends the walk and turns it into a road from home to the new
        // town, with its frontier where the walk had reached.
        assertNull(d.walks().get(key));
        assertEquals(at, d.frontier(home, ahead));
        tick(5);
        at = d.frontier(home, ahead);
        // The next step uses the same block as the walk, so the random material was picked once.
        assertEquals(material, ow().getBlockState(at));
        d = restart();
        tick(1);
        // After the second restart, a single tick moves the frontier closer to the new town.
        assertTrue(distSq(d.frontier(home, ahead), ahead) < distSq(at, ahead));
        for (int i = 0; i < 30 && !d.isCompleted(home, ahead); i++) tick(5);
        // The road keeps the walk's name up to the first colon.
        assertEquals(name.split(":")[0], d.routeName(home, ahead).split(":")[0]);
        assertTrue(d.isCompleted(home, ahead));
    }

    static RouteData restart() {
        Path world = Launcher.server.getWorldPath();
        Launcher.stopServer();
        // Callers must use the RouteData returned here, because one fetched before the restart
        // belongs to the stopped server.
        Launcher.startServer(world, false);
        return RouteData.get(ow());
    }

    static double distSq(BlockPos p, BlockPos q) {
        // Horizontal only; Y is ignored.
        return Math.pow(p.getX() - q.getX(), 2) + Math.pow(p.getZ() - q.getZ(), 2);
    }

    // Job 20: entering a town, route or area sends a toast; a first town visit sends a waypoint.
    @Test
    void zoneEntryToastsAndTownDiscovery() {
        // Three towns about 400 blocks apart; the 300-block square round (-2800, -2800) takes in
        // all three.
        int[][] at = {{-3000, -3000}, {-2600, -3000}, {-2800, -2650}};
        String[] names = {"Alpha", "Beta", "Gamma"};
        for (int i = 0; i < 3; i++) {
            run("/tp " + at[i][0] + " 90 " + at[i][1]);
            run("/routes addcity " + names[i]);
        }
        RouteData d = RouteData.get(ow());
        // Once all three roads exist, each town has two roads, for a sum of 6.
        for (int i = 0; i < 40 && townsNear(-2800, -2800, 300).stream().mapToInt(d::connectionsOf).sum() < 6; i++) tick(10);
        int mark = NetworkManager.SENT.size();
        // A point among the towns but on no road, which gives an area toast.
        run("/tp -2800 90 -2880");
        tick(20);
        run("/tp -3000 90 -3000");
        tick(20);
        // The midpoint between Alpha and Beta, on their road.
        run("/tp -2800 90 -3000");
        tick(20);
        run("/tp -3000 90 -3000");
        tick(20);
        // 600 blocks south of Alpha and far from all three towns, which sends a toast with an
        // empty title.
        run("/tp -3000 90 -3600");
        tick(20);
        List<RouteToastPayload> toasts = sent(mark, RouteToastPayload.class);
        assertEquals(5, toasts.size(), toasts.toString());
        assertEquals(ZonePaint.Category.AREA.ordinal(), toasts.get(0).category());
        assertTrue(toasts.get(0).title().matches("A\\d+-(Alpha|Beta|Gamma)"), toasts.get(0).title());
        // A town toast has category 0, the town's name and an empty body.
        assertEquals(new RouteToastPayload(0, "Alpha", ""), toasts.get(1));
        assertEquals(ZonePaint.Category.ROUTE.ordinal(), toasts.get(2).category());
        assertTrue(toasts.get(2).title().startsWith("Route "));
        assertTrue(toasts.get(2).body().matches("(Alpha ↔ Beta|Beta ↔ Alpha)"), toasts.get(2).body());
        assertEquals(toasts.get(1), toasts.get(3));
        assertEquals("", toasts.get(4).title());
        List<WaypointDiscoveredPayload> wp = sent(mark, WaypointDiscoveredPayload.class);
        // Alpha is entered twice, but its waypoint is sent only once.
        assertEquals(1, wp.size());
        assertEquals("Alpha", wp.get(0).name());
        assertEquals(-3000, wp.get(0).x());
        assertEquals(-3000, wp.get(0).z());
    }
}
