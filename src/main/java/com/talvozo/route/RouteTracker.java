package com.talvozo.route;

import com.talvozo.TalvoZo;
import com.talvozo.network.RouteToastPayload;
import com.talvozo.network.WaypointDiscoveredPayload;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;
import dev.architectury.networking.NetworkManager;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Zone entry notices: about once a second each overworld player's chunk is classified as a
 * town, a route, an enclosed area or open wilderness, and a toast is sent when that changes.
 * A first visit to a town (this session) also sends a discovered waypoint.
 */
public final class RouteTracker {

    /** Key of open wilderness; also what a player is assumed to stand in before the first check. */
    private static final String WILD = "wild";

    /** The zone each player last stood in, keyed by position rather than list index, because
     *  the order of {@link RouteData#cities()} shifts as towns are added. */
    private static final Map<UUID, String> currentZone = new ConcurrentHashMap<>();
    /** Packed town centres each player has entered since joining. */
    private static final Map<UUID, Set<Long>> discovered = new ConcurrentHashMap<>();

    /** The last regions built, and the data and revision they were built for. */
    private static AreaRegions cachedRegions;
    private static RouteData cachedData;
    private static int cachedRevision;

    private static int tick;

    private RouteTracker() {}

    public static void register() {
        CommandRegistrationEvent.EVENT.register((dispatcher, access, env) -> RouteCommand.register(dispatcher));
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            currentZone.clear();
            discovered.clear();
            // The cache would pin the stopped world's data.
            synchronized (RouteTracker.class) {
                cachedRegions = null;
                cachedData = null;
            }
        });
        PlayerEvent.PLAYER_QUIT.register(player -> {
            currentZone.remove(player.getUUID());
            discovered.remove(player.getUUID());
        });
        TickEvent.SERVER_POST.register(RouteTracker::onTick);
        TalvoZo.LOGGER.info("[Cobblemon Routes] Route tracker registered (zone notices, /routes).");
    }

    /** Squared X/Z distance from p to the segment a–b, clamped to its ends. */
    public static double distToSegmentSq(BlockPos p, BlockPos a, BlockPos b) {
        double dx = b.getX() - a.getX(), dz = b.getZ() - a.getZ();
        double lenSq = dx * dx + dz * dz;
        // A zero-length segment measures to a.
        double t = lenSq <= 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getZ() - a.getZ()) * dz) / lenSq;
        t = Math.max(0, Math.min(1, t));
        double ex = p.getX() - (a.getX() + t * dx), ez = p.getZ() - (a.getZ() + t * dz);
        return ex * ex + ez * ez;
    }

    /** {@link ZonePaint#hitAt} over these lists, so {@code hit.index()} indexes them. */
    public static ZonePaint.Hit hitAt(List<BlockPos> cities, List<RouteData.NamedRoute> routes, int chunkX, int chunkZ) {
        int[] cx = new int[cities.size()], cz = new int[cities.size()];
        for (int i = 0; i < cx.length; i++) {
            cx[i] = cities.get(i).getX();
            cz[i] = cities.get(i).getZ();
        }
        int n = routes.size();
        int[] rax = new int[n], raz = new int[n], rbx = new int[n], rbz = new int[n];
        for (int i = 0; i < n; i++) {
            RouteData.NamedRoute r = routes.get(i);
            rax[i] = r.a().getX();
            raz[i] = r.a().getZ();
            rbx[i] = r.b().getX();
            rbz[i] = r.b().getZ();
        }
        return ZonePaint.hitAt(chunkX, chunkZ, cx, cz, rax, raz, rbx, rbz);
    }

    /**
     * The area regions of this network. Kept while the data's revision is unchanged so the
     * flood-fill memo survives between calls; region ids don't depend on list order.
     */
    public static synchronized AreaRegions regions(RouteData data, List<BlockPos> cities,
                                                   List<RouteData.NamedRoute> routes) {
        if (cachedRegions == null || cachedData != data || cachedRevision != data.revision()) {
            cachedRegions = new AreaRegions(cities, routes);
            cachedData = data;
            cachedRevision = data.revision();
        }
        return cachedRegions;
    }

    private static void onTick(MinecraftServer server) {
        if (++tick % 20 != 0) return;
        ServerLevel world = server.overworld();
        RouteData data = null;
        List<BlockPos> cities = null;
        List<RouteData.NamedRoute> routes = null;
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            if (player.level() != world) {
                // Forgotten outside the overworld, so coming back into a town announces it again.
                currentZone.remove(player.getUUID());
                continue;
            }
            // Read once per sweep, and only when someone is in the overworld.
            if (data == null) {
                data = RouteData.get(world);
                cities = data.cities();
                routes = data.completedNamedRoutes();
            }
            BlockPos pos = player.blockPosition();
            int chunkX = pos.getX() >> 4, chunkZ = pos.getZ() >> 4;
            ZonePaint.Hit hit = hitAt(cities, routes, chunkX, chunkZ);
            String key;
            String title;
            String body = "";
            BlockPos town = null;
            switch (hit.category()) {
                case CITY -> {
                    town = cities.get(hit.index());
                    key = "city|" + town.asLong();
                    title = data.nameOf(town);
                }
                case ROUTE -> {
                    RouteData.NamedRoute r = routes.get(hit.index());
                    key = "route|" + RouteData.edgeKey(r.a(), r.b());
                    title = r.name();
                    body = data.nameOf(r.a()) + " ↔ " + data.nameOf(r.b());
                }
                default -> {
                    long region = regions(data, cities, routes).regionOf(chunkX, chunkZ);
                    key = region == AreaRegions.WILD ? WILD : "area|" + region;
                    // Open wilderness goes out with an empty title; the client shows its own line.
                    title = region == AreaRegions.WILD ? "" : data.getOrAssignAreaName(region, flavor(data, cities, region));
                }
            }
            String previous = currentZone.put(player.getUUID(), key);
            // No previous zone counts as wilderness, so joining out in the open stays quiet.
            if (key.equals(previous == null ? WILD : previous)) continue;
            NetworkManager.sendToPlayer(player, new RouteToastPayload(hit.category().ordinal(), title, body));
            if (town != null && discovered.computeIfAbsent(player.getUUID(), u -> ConcurrentHashMap.newKeySet())
                    .add(town.asLong())) {
                NetworkManager.sendToPlayer(player,
                        new WaypointDiscoveredPayload(title, town.getX(), town.getY(), town.getZ(), true));
            }
        }
    }

    /** An area is named after the nearest town that has a real name; none leaves it "Wilds". */
    private static String flavor(RouteData data, List<BlockPos> cities, long region) {
        BlockPos centre = AreaRegions.canonicalBlockPos(region, 0);
        String best = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos c : cities) {
            double dx = c.getX() - centre.getX(), dz = c.getZ() - centre.getZ();
            double sq = dx * dx + dz * dz;
            if (sq < bestSq && data.hasRealName(c)) {
                bestSq = sq;
                best = data.nameOf(c);
            }
        }
        return best;
    }
}
