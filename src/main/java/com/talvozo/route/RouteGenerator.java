package com.talvozo.route;

import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.network.RouteMapPayload;
import com.talvozo.nuzlocke.NuzlockeManager;
import com.talvozo.nuzlocke.NuzlockeRules;
import com.talvozo.platform.PlatformHooks;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * The route network: towns found from structure starts in loaded overworld chunks, and roads
 * built between them a few blocks per tick. A queued road is persisted as its frontier in
 * {@link RouteData}, so a restart resumes it where it stopped.
 */
public final class RouteGenerator {

    /** Road blocks laid per tick, for the queue and again for a walk: each may need a chunk generated. */
    private static final int STEPS_PER_TICK = 8;
    /** Structure starts looked at per tick, for the same reason. */
    private static final int STARTS_PER_TICK = 4;
    /** The longest road seeding or weaving queues, in blocks. */
    private static final int MAX_ROAD = 1200;
    /** A structure this close to a known town is part of it, not a town of its own. */
    private static final int MIN_TOWN_SPACING = 96;
    /** A start whose top lies deeper than this under the ground is below the surface. */
    private static final int SURFACE_SLACK = 8;
    /** Blocks between two lights along a lit road's main axis. */
    private static final int LIGHT_SPACING = 16;
    /** How many rings of columns round a town are tried for a safe spawn. */
    private static final int SPAWN_SEARCH = 8;
    /** Ticks between two idle loop-closing rounds. */
    private static final int WEAVE_TICKS = 20 * 60 * 2;
    /** Chunks each way round a town that must be loaded before its gym roll: the gym's anchor
     *  lies 72 blocks out and its pieces spread round it, and GymPlacer rolls only once. */
    private static final int GYM_CHUNKS = 8;
    /** The road materials the option screen offers, drawn from when the rule is "random". */
    private static final String[] MATERIALS = {"minecraft:dirt_path", "minecraft:cobblestone",
            "minecraft:mossy_cobblestone", "minecraft:gravel", "minecraft:stone_bricks",
            "minecraft:polished_andesite", "minecraft:packed_mud", "minecraft:coarse_dirt"};
    // Stretch kinds: the lighting rule of each, and the route descriptor when it dominates.
    /** Open ground. */
    private static final int SURFACE = 0;
    /** More than two blocks under the ground. */
    private static final int CAVE = 1;
    /** Under water. */
    private static final int WATER = 2;
    private static final String[] LIGHT_RULES = {"route_surface_illumination",
            "route_cave_illumination", "route_underwater_illumination"};
    private static final String[] DESCRIPTORS = {"Wilds", "Tunnel", "Waterway"};

    /** A road, smaller packed end first as RouteData's edge keys, so a resumed edge walks the
     *  same way it started. */
    private record Edge(BlockPos a, BlockPos b) {}

    private static final Deque<Edge> queue = new ArrayDeque<>();
    /** Starts from freshly loaded chunks, looked at on the tick rather than inside the load. */
    private static final Queue<StructureStart> pending = new ConcurrentLinkedQueue<>();
    /** Starts seen this session, as packed box centres by structure (for /routes structures). */
    private static final Map<Structure, Set<Long>> seen = new ConcurrentHashMap<>();
    /** Stretch kinds walked on {@code counted}, the edge at the head of the queue: its descriptor. */
    private static final int[] kinds = new int[3];
    private static Edge counted;
    /** Stretch kinds walked by each live walk this session: the descriptor its road takes on adoption. */
    private static final Map<String, int[]> walkKinds = new HashMap<>();
    private static MinecraftServer server;
    private static int tick;

    private RouteGenerator() {}

    public static void register() {
        PlatformHooks.onServerChunkLoad((world, chunk) -> {
            if (!Level.OVERWORLD.equals(world.dimension())) return;
            boolean on = NuzlockeManager.effectiveRules().routeGeneration();
            for (StructureStart start : chunk.getAllStarts().values()) {
                if (!start.isValid()) continue;
                record(start);
                if (on) pending.add(start);
            }
        });
        LifecycleEvent.SERVER_STARTED.register(s -> {
            server = s;
            resume(s.overworld());
        });
        LifecycleEvent.SERVER_STOPPED.register(s -> {
            server = null;
            queue.clear();
            pending.clear();
            seen.clear();
            walkKinds.clear();
            counted = null;
            tick = 0;
        });
        TickEvent.SERVER_POST.register(RouteGenerator::onTick);
        PlayerEvent.PLAYER_JOIN.register(player -> {
            if (server != null) NetworkManager.sendToPlayer(player, paint(server.overworld()));
        });
        TalvoZo.LOGGER.info("[Cobblemon Routes] Route generator registered.");
    }

    private static void resume(ServerLevel world) {
        RouteData data = RouteData.get(world);
        if (NuzlockeManager.effectiveRules().routeGeneration()) {
            for (long[] e : data.progressEdges()) queue.add(new Edge(BlockPos.of(e[0]), BlockPos.of(e[1])));
            // Towns registered while generation was off get their roads now.
            for (BlockPos town : data.cities()) settle(world, data, town);
            if (!queue.isEmpty()) TalvoZo.LOGGER.info("[Cobblemon Routes] Resuming {} road(s).", queue.size());
        }
        relocateSpawn(world, data);
    }

    private static void onTick(MinecraftServer s) {
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        if (!rules.routeGeneration()) return;
        ServerLevel world = s.overworld();
        for (int i = 0; i < STARTS_PER_TICK && !pending.isEmpty(); i++) consider(world, pending.poll());
        RouteData data = RouteData.get(world);
        build(world, data, rules);
        walk(world, data, rules);
        if (tick % 20 == 0) placeGyms(world, data, rules);
        // Loop closing only fills idle time, so it never delays the roads of new towns.
        if (++tick % WEAVE_TICKS == 0 && queue.isEmpty() && rules.bool("route_loop_closing")) weave(world, 1);
    }

    private static void record(StructureStart start) {
        seen.computeIfAbsent(start.getStructure(), k -> ConcurrentHashMap.newKeySet())
                .add(start.getBoundingBox().getCenter().asLong());
    }

    /** Whether a structure matches route_city_structure_tags (each entry a tag or an id). */
    private static boolean isTown(ServerLevel world, Structure structure, NuzlockeRules rules) {
        var registry = world.registryAccess().registryOrThrow(Registries.STRUCTURE);
        ResourceLocation id = registry.getKey(structure);
        for (String entry : rules.strList("route_city_structure_tags")) {
            ResourceLocation rl = ResourceLocation.tryParse(entry.startsWith("#") ? entry.substring(1) : entry);
            if (rl == null) continue;
            if (rl.equals(id)) return true;
            for (var h : registry.getTagOrEmpty(TagKey.create(Registries.STRUCTURE, rl))) {
                if (h.value() == structure) return true;
            }
        }
        return false;
    }

    /** 1 when the start became a new town, -1 when it lies below the surface, else 0. */
    private static int consider(ServerLevel world, StructureStart start) {
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        if (!rules.routeGeneration()
                || !(rules.connectAllStructures() || isTown(world, start.getStructure(), rules))) return 0;
        BoundingBox box = start.getBoundingBox();
        BlockPos c = box.getCenter();
        int ground = RoutePathfinder.groundY(world, c.getX(), c.getZ());
        if (box.maxY() + SURFACE_SLACK < ground) return -1;
        BlockPos town = new BlockPos(c.getX(), ground, c.getZ());
        RouteData data = RouteData.get(world);
        for (BlockPos other : data.cities()) {
            if (distSq(other, town) < (double) MIN_TOWN_SPACING * MIN_TOWN_SPACING) return 0;
        }
        if (!data.addCity(town, null)) return 0;
        TalvoZo.LOGGER.info("[Cobblemon Routes] Town found at {}.", town.toShortString());
        settle(world, data, town);
        relocateSpawn(world, data);
        repaintAll();
        return 1;
    }

    /** A town's one-shot setup: the walks that reach it, its first roads, else a walk of its own.
     *  Its gym waits for its chunks ({@link #placeGyms}). */
    private static void settle(ServerLevel world, RouteData data, BlockPos town) {
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        if (!rules.routeGeneration() || data.isSeeded(town)) return;
        data.markSeeded(town);
        int max = rules.maxConnections();
        List<Map.Entry<String, long[]>> walks = new ArrayList<>(data.walks().entrySet());
        walks.sort(Comparator.comparingDouble(w -> distSq(BlockPos.of(w.getValue()[2]), town)));
        for (Map.Entry<String, long[]> w : walks) {
            BlockPos from = BlockPos.of(w.getValue()[0]), at = BlockPos.of(w.getValue()[2]);
            if (load(data, town) >= max || tooFar(at, town)) break;
            if (!joined(data, from, town)) adopt(data, w.getKey(), from, at, town);
        }
        for (BlockPos other : byDistance(data.cities(), town)) {
            if (load(data, town) >= max || tooFar(town, other)) break;
            if (other.equals(town) || joined(data, town, other)) continue;
            if (load(data, other) < max) enqueue(data, town, other);
        }
        if (load(data, town) < max) startWalk(world, data, town);
    }

    /** Each town's one gym roll, once the chunks round it are loaded. */
    private static void placeGyms(ServerLevel world, RouteData data, NuzlockeRules rules) {
        if (!rules.bool("gyms_adjacent_to_cities") || !GymPlacer.gymsAvailable(world)) return;
        for (BlockPos town : data.cities()) {
            if (data.isGymPlaced(town) || !loadedAround(world, town)) continue;
            GymPlacer.placeAdjacent(world, town);
            data.markGymPlaced(town);
        }
    }

    private static boolean loadedAround(ServerLevel world, BlockPos town) {
        int cx = town.getX() >> 4, cz = town.getZ() >> 4;
        for (int dx = -GYM_CHUNKS; dx <= GYM_CHUNKS; dx++) {
            for (int dz = -GYM_CHUNKS; dz <= GYM_CHUNKS; dz++) {
                if (!world.getChunkSource().hasChunk(cx + dx, cz + dz)) return false;
            }
        }
        return true;
    }

    /** The walk key of a town: no '_', so RouteData never reads it as a town pair. */
    private static String walkKey(BlockPos town) {
        return "walk-" + town.asLong();
    }

    /** Sends a road out of a town that has room and no partner in reach, named from its first stretch. */
    private static void startWalk(ServerLevel world, RouteData data, BlockPos town) {
        String key = walkKey(town);
        data.putWalk(key, town.asLong(), bearing(data, town), town.asLong(), 0);
        String name = data.nameWalk(key, DESCRIPTORS[kindAt(world, town)]);
        TalvoZo.LOGGER.info("[Cobblemon Routes] {} sets out from {}.", name, town.toShortString());
    }

    /** Away from the town's roads; a town with none (or roads all round) takes a bearing of its own. */
    private static double bearing(RouteData data, BlockPos town) {
        double x = 0, z = 0;
        for (BlockPos other : partners(data, town)) {
            double d = Math.sqrt(distSq(town, other));
            x -= (other.getX() - town.getX()) / d;
            z -= (other.getZ() - town.getZ()) / d;
        }
        if (x * x + z * z > 1e-6) return Math.atan2(z, x);
        return Math.floorMod(roll(new Edge(town, town)), 360) * Math.PI / 180;
    }

    /** The walk becomes the road from its town to {@code to}; the rest is queued from its frontier. */
    private static void adopt(RouteData data, String key, BlockPos from, BlockPos at, BlockPos to) {
        int[] k = walkKinds.remove(key);
        String name = data.adoptWalkName(key, from, to, k == null ? null : DESCRIPTORS[most(k)]);
        data.removeWalk(key);
        Edge e = edge(from, to);
        data.setFrontier(e.a(), e.b(), at);
        data.setHeading(e.a(), e.b(), to);
        queue.add(e);
        TalvoZo.LOGGER.info("[Cobblemon Routes] {} turns toward the town at {}.", name, to.toShortString());
    }

    /** Lays the next stretch of one live walk, ending it when it has run the longest road. */
    private static void walk(ServerLevel world, RouteData data, NuzlockeRules rules) {
        Map<String, long[]> walks = data.walks();
        if (walks.isEmpty()) return;
        String key = Collections.min(walks.keySet());
        long[] w = walks.get(key);
        BlockPos town = BlockPos.of(w[0]), at = BlockPos.of(w[2]);
        double bearing = Double.longBitsToDouble(w[1]);
        BlockPos far = town.offset((int) Math.round(Math.cos(bearing) * MAX_ROAD), 0,
                (int) Math.round(Math.sin(bearing) * MAX_ROAD));
        long roll = roll(new Edge(town, town));
        BlockState road = material(rules, roll);
        boolean alongX = Math.abs(far.getX() - town.getX()) >= Math.abs(far.getZ() - town.getZ());
        int[] k = walkKinds.computeIfAbsent(key, x -> new int[3]);
        int steps = (int) w[3];
        for (int i = 0; i < STEPS_PER_TICK && steps < MAX_ROAD && !arrived(at, far); i++, steps++) {
            BlockPos next = RoutePathfinder.nextStep(world, town, at, far);
            k[lay(world, next, road, alongX, light(alongX, at, next), rules, roll)]++;
            at = next;
        }
        if (steps < MAX_ROAD && !arrived(at, far)) {
            data.putWalk(key, w[0], bearing, at.asLong(), steps);
            return;
        }
        data.removeWalk(key);
        data.removeWalkName(key);
        walkKinds.remove(key);
        TalvoZo.LOGGER.info("[Cobblemon Routes] The road out of {} met no town and ends at {}.",
                town.toShortString(), at.toShortString());
    }

    private static void relocateSpawn(ServerLevel world, RouteData data) {
        if (data.spawnRelocated() || !NuzlockeManager.effectiveRules().bool("spawn_in_city")) return;
        List<BlockPos> towns = byDistance(data.cities(), world.getSharedSpawnPos());
        if (towns.isEmpty()) return;
        BlockPos spot = safeSpawnNear(world, towns.get(0));
        if (spot == null) return; // tried again with the next town found
        world.setDefaultSpawnPos(spot, 0.0F);
        data.setSpawnRelocated();
        TalvoZo.LOGGER.info("[Cobblemon Routes] World spawn moved into town at {}.", spot.toShortString());
    }

    private static Edge edge(BlockPos p, BlockPos q) {
        return p.asLong() <= q.asLong() ? new Edge(p, q) : new Edge(q, p);
    }

    private static boolean joined(RouteData data, BlockPos p, BlockPos q) {
        return data.isCompleted(p, q) || queue.contains(edge(p, q));
    }

    /** The far ends of the roads built or queued at a town. */
    private static List<BlockPos> partners(RouteData data, BlockPos town) {
        List<BlockPos> out = new ArrayList<>();
        long k = town.asLong();
        for (long[] e : data.completedEdgePairs()) if (e[0] == k || e[1] == k) out.add(BlockPos.of(e[0] == k ? e[1] : e[0]));
        for (Edge e : queue) if (e.a().equals(town) || e.b().equals(town)) out.add(e.a().equals(town) ? e.b() : e.a());
        return out;
    }

    /** Roads built or queued at a town, and its live walk, against max_route_connections. */
    private static int load(RouteData data, BlockPos town) {
        return partners(data, town).size() + (data.walks().containsKey(walkKey(town)) ? 1 : 0);
    }

    private static boolean enqueue(RouteData data, BlockPos p, BlockPos q) {
        Edge e = edge(p, q);
        if (!NuzlockeManager.effectiveRules().routeGeneration() || joined(data, p, q)) return false;
        // The frontier is the queue's saved form: progressEdges hands it back after a restart.
        if (data.frontier(e.a(), e.b()) == null) data.setFrontier(e.a(), e.b(), e.a());
        return queue.add(e);
    }

    private static void build(ServerLevel world, RouteData data, NuzlockeRules rules) {
        int budget = STEPS_PER_TICK;
        while (budget > 0 && !queue.isEmpty()) {
            Edge e = queue.peek();
            BlockPos at = data.frontier(e.a(), e.b());
            if (at == null || data.isCompleted(e.a(), e.b())) {
                queue.poll();
                continue;
            }
            if (!e.equals(counted)) {
                counted = e;
                Arrays.fill(kinds, 0);
            }
            // An adopted walk's rest heads straight from its frontier to the town that adopted it,
            // and keeps the walk's material and lights: its roll is the walk's town's.
            BlockPos heading = data.heading(e.a(), e.b());
            BlockPos from = heading == null ? e.a() : at, to = heading == null ? e.b() : heading;
            BlockPos origin = e.a().equals(to) ? e.b() : e.a();
            long roll = heading == null ? roll(e) : roll(new Edge(origin, origin));
            BlockState road = material(rules, roll);
            boolean alongX = Math.abs(to.getX() - from.getX()) >= Math.abs(to.getZ() - from.getZ());
            while (budget > 0 && !arrived(at, to)) {
                BlockPos next = RoutePathfinder.nextStep(world, from, at, to);
                kinds[lay(world, next, road, alongX, light(alongX, at, next), rules, roll)]++;
                at = next;
                budget--;
            }
            data.setFrontier(e.a(), e.b(), at);
            if (arrived(at, to)) {
                queue.poll();
                complete(world, data, e);
            }
        }
    }

    private static boolean arrived(BlockPos at, BlockPos end) {
        return at.getX() == end.getX() && at.getZ() == end.getZ();
    }

    /** A light where the road crosses every LIGHT_SPACING-th line of its main axis. */
    private static boolean light(boolean alongX, BlockPos at, BlockPos next) {
        int major = alongX ? next.getX() : next.getZ();
        return major != (alongX ? at.getX() : at.getZ()) && Math.floorMod(major, LIGHT_SPACING) == 0;
    }

    /** A stable per-route number, so a resumed road keeps its material and lighting. */
    private static long roll(Edge e) {
        long h = e.a().asLong() * 0x9E3779B97F4A7C15L ^ e.b().asLong();
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        return h ^ (h >>> 29);
    }

    private static BlockState material(NuzlockeRules rules, long roll) {
        String id = rules.str("path_block_material");
        if ("random".equalsIgnoreCase(id)) id = MATERIALS[Math.floorMod(roll, MATERIALS.length)];
        ResourceLocation rl = ResourceLocation.tryParse(id);
        return block(rl != null && BuiltInRegistries.BLOCK.containsKey(rl) ? id : MATERIALS[0]);
    }

    private static BlockState block(String id) {
        return BuiltInRegistries.BLOCK.get(ResourceLocation.tryParse(id)).defaultBlockState();
    }

    private static int kindAt(ServerLevel world, BlockPos p) {
        return !world.getBlockState(p.above()).getFluidState().isEmpty() ? WATER
                : RoutePathfinder.groundY(world, p.getX(), p.getZ()) > p.getY() + 2 ? CAVE : SURFACE;
    }

    /** Lays one three-wide cross-section of road centred on {@code p} and clears its headroom;
     *  returns the kind of stretch it lies in. */
    private static int lay(ServerLevel world, BlockPos p, BlockState road, boolean alongX, boolean light,
                           NuzlockeRules rules, long roll) {
        int kind = kindAt(world, p);
        // Towns and other structures keep their own floors and walls; the road passes them untouched.
        if (world.structureManager().getStructureWithPieceAt(p, s -> true) != StructureStart.INVALID_START) return kind;
        BlockState air = block("minecraft:air");
        for (int side = -1; side <= 1; side++) {
            BlockPos q = alongX ? p.offset(0, 0, side) : p.offset(side, 0, 0);
            world.setBlock(q, road, 3);
            for (int h = 1; h <= 2; h++) {
                // Water stays: clearing it would only let it flow back.
                BlockState above = world.getBlockState(q.above(h));
                if (!above.isAir() && above.getFluidState().isEmpty()) world.setBlock(q.above(h), air, 3);
            }
        }
        if (light && lit(rules, kind, roll)) {
            BlockPos edge = alongX ? p.offset(0, 0, 1) : p.offset(1, 0, 0);
            if (kind == WATER) world.setBlock(edge, block("minecraft:sea_lantern"), 3);
            else world.setBlock(edge.above(), block("minecraft:lantern"), 3);
        }
        return kind;
    }

    private static boolean lit(NuzlockeRules rules, int kind, long roll) {
        TalvoZoConfig.RouteIllumination rule = rules.routeIlluminationEnum(LIGHT_RULES[kind]);
        // RANDOM: one coin per route and kind of stretch.
        return rule == TalvoZoConfig.RouteIllumination.ON
                || rule == TalvoZoConfig.RouteIllumination.RANDOM && ((roll >>> (8 + kind)) & 1) == 0;
    }

    private static void complete(ServerLevel world, RouteData data, Edge e) {
        data.markCompleted(e.a(), e.b());
        counted = null;
        String name = data.getOrAssignRouteName(e.a(), e.b(), DESCRIPTORS[most(kinds)]);
        TalvoZo.LOGGER.info("[Cobblemon Routes] {} finished: {} ↔ {}.", name,
                e.a().toShortString(), e.b().toShortString());
        RouteTrainers.spawnAlong(world, e.a(), e.b(), data);
        repaintAll();
    }

    /** The kind of stretch walked most. */
    private static int most(int[] counts) {
        int most = SURFACE;
        for (int k = CAVE; k <= WATER; k++) if (counts[k] > counts[most]) most = k;
        return most;
    }

    private static double distSq(BlockPos p, BlockPos q) {
        double dx = p.getX() - q.getX(), dz = p.getZ() - q.getZ();
        return dx * dx + dz * dz;
    }

    private static boolean tooFar(BlockPos p, BlockPos q) {
        return distSq(p, q) > (double) MAX_ROAD * MAX_ROAD;
    }

    private static List<BlockPos> byDistance(List<BlockPos> towns, BlockPos from) {
        List<BlockPos> out = new ArrayList<>(towns);
        out.sort(Comparator.comparingDouble(t -> distSq(t, from)));
        return out;
    }

    private static String label(RouteData data, BlockPos town) {
        return data.nameOf(town) + " (" + town.getX() + ", " + town.getZ() + ")";
    }

    private static long pack(BlockPos p) {
        return RouteMapPayload.pack(p.getX(), p.getZ());
    }

    private static RouteMapPayload paint(ServerLevel world) {
        RouteData data = RouteData.get(world);
        List<BlockPos> towns = data.cities();
        List<RouteData.NamedRoute> routes = data.completedNamedRoutes();
        long[] c = new long[towns.size()];
        long[] r = new long[routes.size() * 2];
        for (int i = 0; i < c.length; i++) c[i] = pack(towns.get(i));
        for (int i = 0; i < routes.size(); i++) {
            r[2 * i] = pack(routes.get(i).a());
            r[2 * i + 1] = pack(routes.get(i).b());
        }
        return RouteMapPayload.of(c, r);
    }

    static String dumpStructures(ServerLevel world) {
        if (seen.isEmpty()) return "No structure starts seen in loaded chunks yet.";
        var registry = world.registryAccess().registryOrThrow(Registries.STRUCTURE);
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        Map<String, String> kindsSeen = new TreeMap<>();
        seen.forEach((s, starts) -> kindsSeen.put(String.valueOf(registry.getKey(s)),
                "×" + starts.size() + (isTown(world, s, rules) ? " [town]" : "")));
        StringJoiner line = new StringJoiner(", ", "Structure starts seen (" + kindsSeen.size() + " kinds): ", "");
        kindsSeen.forEach((id, count) -> line.add(id + " " + count));
        return line.toString();
    }

    static int discoveredCount(ServerLevel world) {
        // Every node (a tagged town, or any surface structure under connect_all_structures) is a town.
        return RouteData.get(world).cityCount();
    }

    static int queuedCount() {
        return queue.size();
    }

    static int[] scanAround(ServerLevel world, BlockPos pos, int radiusChunks) {
        int[] out = new int[3];
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int dx = -radiusChunks; dx <= radiusChunks; dx++) {
            for (int dz = -radiusChunks; dz <= radiusChunks; dz++) {
                if (dx * dx + dz * dz > radiusChunks * radiusChunks
                        || !world.getChunkSource().hasChunk(cx + dx, cz + dz)) continue;
                for (StructureStart start : world.getChunk(cx + dx, cz + dz).getAllStarts().values()) {
                    if (!start.isValid()) continue;
                    out[2]++;
                    record(start);
                    int found = consider(world, start);
                    if (found > 0) out[0]++;
                    else if (found < 0) out[1]++;
                }
            }
        }
        return out;
    }

    static String connectNearest(ServerLevel world, BlockPos pos) {
        if (!NuzlockeManager.effectiveRules().routeGeneration()) return "Route generation is off in this world.";
        RouteData data = RouteData.get(world);
        List<BlockPos> towns = byDistance(data.cities(), pos);
        if (towns.isEmpty()) return "No towns known yet — explore or run /routes scan.";
        BlockPos from = towns.get(0);
        for (BlockPos to : byDistance(towns, from)) {
            if (to.equals(from) || joined(data, from, to)) continue;
            enqueue(data, from, to);
            return "Road queued from " + label(data, from) + " to " + label(data, to) + ", "
                    + Math.round(Math.sqrt(distSq(from, to))) + " blocks.";
        }
        return label(data, from) + " is already joined to every other town.";
    }

    static String addCity(ServerLevel world, BlockPos pos, String name) {
        int x = pos.getX(), z = pos.getZ();
        BlockPos town = new BlockPos(x, RoutePathfinder.groundY(world, x, z), z);
        RouteData data = RouteData.get(world);
        // A town already at this spot just takes the new name.
        if (!data.addCity(town, name)) data.nameCity(town, name);
        data.markRealName(town);
        settle(world, data, town);
        relocateSpawn(world, data);
        repaintAll();
        return label(data, town);
    }

    static int repaintAll() {
        MinecraftServer s = server;
        if (s == null) return 0;
        RouteMapPayload paint = paint(s.overworld());
        List<ServerPlayer> players = s.getPlayerList().getPlayers();
        for (ServerPlayer player : players) NetworkManager.sendToPlayer(player, paint);
        return players.size();
    }

    /** The feet position on the nearest column (ring by ring) with solid, dry ground and two
     *  free blocks above, or null. */
    public static BlockPos safeSpawnNear(ServerLevel world, BlockPos pos) {
        for (int r = 0; r <= SPAWN_SEARCH; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = pos.getX() + dx, z = pos.getZ() + dz;
                    BlockPos ground = new BlockPos(x, RoutePathfinder.groundY(world, x, z), z);
                    // Grass, flowers and snow layers on top are stood in, not on.
                    if (free(world, ground)) ground = ground.below();
                    BlockState state = world.getBlockState(ground);
                    if (state.isSolid() && state.getFluidState().isEmpty()
                            && free(world, ground.above()) && free(world, ground.above(2))) return ground.above();
                }
            }
        }
        return null;
    }

    private static boolean free(ServerLevel world, BlockPos p) {
        BlockState state = world.getBlockState(p);
        return !state.isSolid() && state.getFluidState().isEmpty();
    }

    static int weave(ServerLevel world, int budget) {
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        if (!rules.routeGeneration()) return 0;
        RouteData data = RouteData.get(world);
        int max = rules.maxConnections();
        List<BlockPos> towns = data.cities();
        List<Edge> pairs = new ArrayList<>();
        for (int i = 0; i < towns.size(); i++) {
            for (int j = i + 1; j < towns.size(); j++) {
                if (!tooFar(towns.get(i), towns.get(j))) pairs.add(edge(towns.get(i), towns.get(j)));
            }
        }
        // Shortest first: short loops enclose the tidiest areas.
        pairs.sort(Comparator.comparingDouble(p -> distSq(p.a(), p.b())));
        int queued = 0;
        for (Edge p : pairs) {
            if (queued >= budget) break;
            if (!joined(data, p.a(), p.b()) && load(data, p.a()) < max && load(data, p.b()) < max
                    && enqueue(data, p.a(), p.b())) queued++;
        }
        if (queued > 0) TalvoZo.LOGGER.info("[Cobblemon Routes] {} loop-closing road(s) queued.", queued);
        return queued;
    }

    static int resetRoads(ServerLevel world) {
        RouteData data = RouteData.get(world);
        data.resetRoads();
        queue.clear();
        walkKinds.clear();
        counted = null;
        List<BlockPos> towns = data.cities();
        for (BlockPos town : towns) settle(world, data, town);
        repaintAll();
        return towns.size();
    }
}
