package com.talvozo.route;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The Routes registry, persisted per level: the towns, their names, the
 * completed and in-progress roads between them, route and area names, the
 * live walks, and the one-shot flags (seeding, spawn relocation, spawn
 * waystone placement, gym placement, trainer spawns).
 */
public class RouteData extends SavedData {

    public static final String KEY = "cobblemon_routes_routes";

    /** Registered towns, as packed positions. */
    private final Set<Long> cities = new HashSet<>();

    /** Towns that have been seeded. */
    private final Set<Long> seeded = new HashSet<>();

    /** Town names, keyed by packed center. Absent = the default "Town". */
    private final Map<Long, String> names = new HashMap<>();

    /** Towns that hold a real name. */
    private final Set<Long> realNamed = new HashSet<>();

    /** Completed edges, {@link #edgeKey}d with the endpoints sorted. */
    private final Set<String> completed = new HashSet<>();

    /** Per in-progress edge: the reached frontier, packed. */
    private final Map<String, Long> progress = new HashMap<>();

    /** Per in-progress edge that is an adopted walk's rest: the town it heads for, packed. */
    private final Map<String, Long> headings = new HashMap<>();

    /** Route names, keyed by {@link #edgeKey} or by walk key. */
    private final Map<String, String> routeNames = new LinkedHashMap<>();
    private int nextRouteNumber = 0;

    /** Owed gym engagements: player → packed trainer position. */
    private final Map<UUID, Long> owedEngagements = new HashMap<>();

    /** Bumped whenever cities, completed edges or route names change. */
    private int revision = 1;

    /** Mint the next route name: the running number plus the given
     *  descriptor, or "Wilds" when none is given. */
    private String nextRouteName(String descriptor) {
        // Pre-increment makes the first name "Route 1". The counter is persisted, so numbers keep
        // climbing across reloads and are reused only after resetRoads sets it back to 0.
        int n = ++nextRouteNumber;
        String desc = descriptor == null || descriptor.isBlank()
                ? "Wilds" : descriptor.trim();
        return "Route " + n + ": " + desc;
    }

    /** Re-stamp an existing route name's descriptor (the part after the
     *  "Route N: " prefix), keeping the number. Names not of that form, or
     *  a blank descriptor, leave the name untouched. */
    private static String restampDescriptor(String name, String descriptor) {
        String desc = descriptor == null || descriptor.isBlank() ? null : descriptor.trim();
        if (desc == null || name == null) return name;
        int colon = name.indexOf(':');
        int n = -1;
        // "Route " is six characters, so a colon past index 6 leaves at least one character for
        // the number. For example, "Route 12: Wilds" with descriptor "Forest" becomes "Route 12:
        // Forest". A negative or unparsable number leaves n below zero, and the name is returned
        // as it was.
        if (name.startsWith("Route ") && colon > 6) {
            try { n = Integer.parseInt(name.substring(6, colon).trim()); } catch (NumberFormatException ignored) {}
        }
        return n >= 0 ? "Route " + n + ": " + desc : name;
    }

    /** The spawn has been relocated (one-shot). */
    private boolean spawnRelocated = false;
    /** The spawn waystone has been placed (one-shot). */
    private boolean spawnWaystonePlaced = false;

    /** Canonical (town) → assigned sub-area label. */
    private final Map<Long, String> areaNames = new LinkedHashMap<>();
    private int nextAreaNumber = 0;

    /** Towns whose gym has been placed (one-shot). */
    private final Set<Long> gymPlaced = new HashSet<>();

    public boolean isGymPlaced(BlockPos city) {
        return gymPlaced.contains(city.asLong());
    }

    public void markGymPlaced(BlockPos city) {
        // Marks dirty only on first insertion, so repeat calls do not force a save.
        if (gymPlaced.add(city.asLong())) setDirty();
    }

    /** The assigned area name, if one exists — a pure read. */
    public String areaName(long canonical) {
        return areaNames.get(canonical);
    }

    /** The sub-area name for a town (canonical packed core). Minted once
     *  ("A<n>-<flavor>", or "Wilds" without a flavor), then stable. */
    public String getOrAssignAreaName(long canonical, String flavor) {
        String existing = areaNames.get(canonical);
        if (existing != null) return existing;
        // Pre-increment makes the first label "A1". With no flavor, the label is "A<n>-Wilds", for
        // example "A3-Wilds", not bare "Wilds".
        String name = "A" + (++nextAreaNumber) + "-"
                + (flavor == null || flavor.isBlank() ? "Wilds" : flavor.trim());
        areaNames.put(canonical, name);
        setDirty();
        return name;
    }

    public static SavedData.Factory<RouteData> type() {
        // RouteData::new supplies the empty registry for a level that has no saved entry yet.
        return new SavedData.Factory<>(RouteData::new, RouteData::fromNbt, DataFixTypes.LEVEL);
    }

    public static RouteData get(ServerLevel world) {
        // Loads the saved entry under KEY for this level, or creates an empty registry when none
        // exists.
        return world.getDataStorage().computeIfAbsent(type(), KEY);
    }

    public int revision() {
        return revision;
    }

    /** Register a town; true only the first time. */
    public boolean addCity(BlockPos center, String name) {
        boolean added = cities.add(center.asLong());
        if (added) {
            // A name is stored only on first registration. A null name leaves the town reading as
            // "Town".
            if (name != null) names.put(center.asLong(), name);
            revision++;
            setDirty();
        }
        return added;
    }

    public List<BlockPos> cities() {
        List<BlockPos> out = new ArrayList<>(cities.size());
        // A new list on each call, in the hash set's unspecified order.
        for (long packed : cities) out.add(BlockPos.of(packed));
        return out;
    }

    public int cityCount() {
        return cities.size();
    }

    public String nameOf(BlockPos city) {
        // Unregistered positions also read as "Town".
        return names.getOrDefault(city.asLong(), "Town");
    }

    /** Rename a registered town in place; unknown towns are ignored. */
    public void nameCity(BlockPos city, String name) {
        if (name == null) return;
        long k = city.asLong();
        // Unregistered towns and unchanged names return without marking the data dirty. A rename
        // does not bump revision.
        if (!cities.contains(k) || name.equals(names.get(k))) return;
        names.put(k, name);
        setDirty();
    }

    public void markRealName(BlockPos city) {
        if (realNamed.add(city.asLong())) setDirty();
    }

    public boolean hasRealName(BlockPos city) {
        return realNamed.contains(city.asLong());
    }

    public boolean isCompleted(BlockPos a, BlockPos b) {
        return completed.contains(edgeKey(a, b));
    }

    /** Every completed edge, unpacked to {@code {aPacked, bPacked}}. */
    public List<long[]> completedEdgePairs() {
        List<long[]> pairs = new ArrayList<>(completed.size());
        for (String key : completed) {
            int sep = key.indexOf('_');
            // A separator at index 0 or missing means the key is not an edge key.
            if (sep <= 0) continue;
            try {
                pairs.add(new long[]{Long.parseLong(key.substring(0, sep)),
                        Long.parseLong(key.substring(sep + 1))});
            } catch (NumberFormatException ignored) {}
        }
        return pairs;
    }

    public void markCompleted(BlockPos a, BlockPos b) {
        completed.add(edgeKey(a, b));
        // Clearing the frontier means a finished edge never also shows up in progressEdges or
        // frontier(). The revision is bumped even when the edge was already completed.
        progress.remove(edgeKey(a, b));
        headings.remove(edgeKey(a, b));
        revision++;
        setDirty();
    }

    /** Walk progress of an in-progress edge, or null if untouched. */
    public BlockPos frontier(BlockPos a, BlockPos b) {
        Long packed = progress.get(edgeKey(a, b));
        return packed == null ? null : BlockPos.of(packed);
    }

    public void setFrontier(BlockPos a, BlockPos b, BlockPos frontier) {
        // Frontier updates do not bump revision.
        progress.put(edgeKey(a, b), frontier.asLong());
        setDirty();
    }

    /** The town an adopted walk's rest heads for, or null for an edge laid from end to end. */
    public BlockPos heading(BlockPos a, BlockPos b) {
        Long packed = headings.get(edgeKey(a, b));
        return packed == null ? null : BlockPos.of(packed);
    }

    public void setHeading(BlockPos a, BlockPos b, BlockPos town) {
        headings.put(edgeKey(a, b), town.asLong());
        setDirty();
    }

    /** The route name for a town pair, or null if none was assigned. */
    public String routeName(BlockPos a, BlockPos b) {
        return routeNames.get(edgeKey(a, b));
    }

    public String routeNameByKey(String edgeKey) {
        return routeNames.get(edgeKey);
    }

    /** The route name for a town pair, minted on first request and stable
     *  thereafter. */
    public String getOrAssignRouteName(BlockPos a, BlockPos b, String descriptor) {
        String key = edgeKey(a, b);
        String existing = routeNames.get(key);
        if (existing != null) return existing;
        String name = nextRouteName(descriptor);
        routeNames.put(key, name);
        revision++;
        setDirty();
        return name;
    }

    /** The route name for a walk key, minted on first request and stable
     *  thereafter. */
    public String nameWalk(String walkKey, String descriptor) {
        String existing = routeNames.get(walkKey);
        if (existing != null) return existing;
        String name = nextRouteName(descriptor);
        routeNames.put(walkKey, name);
        revision++;
        setDirty();
        return name;
    }

    /** Move a walk's name to the town-pair edge it became, re-stamping its
     *  descriptor; a walk without a name gets a fresh one for the edge. */
    public String adoptWalkName(String walkKey, BlockPos a, BlockPos b, String descriptor) {
        // Removing the walk key first ensures the name ends up under exactly one key. The put
        // below replaces any name the edge already had.
        String name = routeNames.remove(walkKey);
        if (name == null) {
            return getOrAssignRouteName(a, b, descriptor);
        }
        name = restampDescriptor(name, descriptor);
        routeNames.put(edgeKey(a, b), name);
        revision++;
        setDirty();
        return name;
    }

    public void removeWalkName(String walkKey) {
        if (routeNames.remove(walkKey) != null) {
            revision++;
            setDirty();
        }
    }

    /** One named edge with both endpoints. */
    public record NamedRoute(BlockPos a, BlockPos b, String name) {}

    /** Flag an owed gym engagement for a player. */
    public void setOwedEngagement(UUID player, BlockPos trainerPos) {
        // Each player owes at most one engagement, and a later call replaces the earlier trainer.
        owedEngagements.put(player, trainerPos.asLong());
        setDirty();
    }

    public void clearOwedEngagement(UUID player) {
        if (owedEngagements.remove(player) != null) setDirty();
    }

    /** The trainer a player still owes a battle, or null. */
    public BlockPos owedEngagement(UUID player) {
        Long packed = owedEngagements.get(player);
        return packed == null ? null : BlockPos.of(packed);
    }

    /** Every completed town-pair edge that has a name. */
    public List<NamedRoute> completedNamedRoutes() {
        List<NamedRoute> out = new ArrayList<>();
        for (Map.Entry<String, String> e : routeNames.entrySet()) {
            String key = e.getKey();
            // routeNames also holds walk keys, but completed holds only edge keys, so walks never
            // pass this filter.
            if (!completed.contains(key)) continue; // in-progress edges omitted
            int sep = key.indexOf('_');
            if (sep <= 0) continue;
            try {
                out.add(new NamedRoute(BlockPos.of(Long.parseLong(key.substring(0, sep))),
                        BlockPos.of(Long.parseLong(key.substring(sep + 1))),
                        e.getValue()));
            } catch (NumberFormatException ignored) {}
        }
        return out;
    }

    /** One line per named town-pair edge: its name, both town names, and
     *  whether it is still in progress. */
    public List<String> describeRoutes() {
        List<String> out = new ArrayList<>(routeNames.size());
        for (Map.Entry<String, String> e : routeNames.entrySet()) {
            String key = e.getKey();
            int sep = key.indexOf('_');
            // This skips walk keys that have no separator or start with one. Walk keys containing
            // '_' with non-numeric parts are dropped by the catch instead.
            if (sep <= 0) continue;
            try {
                BlockPos a = BlockPos.of(Long.parseLong(key.substring(0, sep)));
                BlockPos b = BlockPos.of(Long.parseLong(key.substring(sep + 1)));
                out.add(e.getValue() + ": " + nameOf(a) + " ↔ " + nameOf(b)
                        + (completed.contains(key) ? "" : " (in progress)"));
            } catch (NumberFormatException ignored) {}
        }
        return out;
    }

    // ---- route trainers (one-shot per route) ----

    /** Edges whose trainers have been spawned. */
    private final Set<String> trainersSpawned = new HashSet<>();

    // ---- the live walk registry ----
    //
    // Each walk is stored as {aPacked, bearingBits, frontierPacked, length}.

    private final Map<String, long[]> walks = new LinkedHashMap<>();

    /** Immutable snapshot of the live walks. */
    public Map<String, long[]> walks() {
        // The copy cannot be modified, but its long[] values are the stored arrays, not copies.
        // Unlike the backing LinkedHashMap, its iteration order is unspecified.
        return Map.copyOf(walks);
    }

    public void putWalk(String key, long aPacked, double bearing, long frontierPacked, int elapsedSteps) {
        // The bearing is kept as its raw double bits so the whole walk fits one long[]. Read it
        // back with Double.longBitsToDouble. The elapsed steps are widened into slot 3.
        walks.put(key, new long[]{aPacked, Double.doubleToLongBits(bearing), frontierPacked, elapsedSteps});
        setDirty();
    }

    public void removeWalk(String key) {
        if (walks.remove(key) != null) setDirty();
    }

    /** How many completed edges end at this node. */
    public int connectionsOf(BlockPos node) {
        long packed = node.asLong();
        int count = 0;
        // Every completed key is reparsed on each call, so the cost grows with the number of
        // completed edges.
        for (long[] edge : completedEdgePairs())
            if (edge[0] == packed || edge[1] == packed) count++;
        return count;
    }

    /** Every in-progress edge as {@code {aPacked, bPacked}}. */
    public List<long[]> progressEdges() {
        List<long[]> out = new ArrayList<>(progress.size());
        for (String key : progress.keySet()) {
            int sep = key.indexOf('_');
            if (sep <= 0) continue;
            try {
                out.add(new long[]{Long.parseLong(key.substring(0, sep)),
                        Long.parseLong(key.substring(sep + 1))});
            } catch (NumberFormatException ignored) {}
        }
        return out;
    }

    /** True if trainers were already spawned for this edge. */
    public boolean trainersSpawned(BlockPos a, BlockPos b) {
        return trainersSpawned.contains(edgeKey(a, b));
    }

    /** Record that trainers were spawned for this edge. */
    public void markTrainersSpawned(BlockPos a, BlockPos b) {
        if (trainersSpawned.add(edgeKey(a, b))) setDirty();
    }

    public boolean isSeeded(BlockPos city) {
        return seeded.contains(city.asLong());
    }

    public void markSeeded(BlockPos city) {
        if (seeded.add(city.asLong())) setDirty();
    }

    /** Wipe the road bookkeeping: completed and in-progress edges, route
     *  names, seeded towns and live walks. */
    public void resetRoads() {
        // Towns, their names, real-name flags, area names and numbering, gym flags, trainer-spawn
        // flags and owed engagements all survive a road reset.
        completed.clear();
        progress.clear();
        headings.clear();
        routeNames.clear();
        seeded.clear();
        walks.clear();
        nextRouteNumber = 0;      // route numbering restarts
        revision++;
        setDirty();
    }

    public boolean spawnRelocated() {
        return spawnRelocated;
    }

    public void setSpawnRelocated() {
        // Always marks dirty, even when the flag was already set.
        spawnRelocated = true;
        setDirty();
    }

    public boolean spawnWaystonePlaced() {
        return spawnWaystonePlaced;
    }

    public void setSpawnWaystonePlaced() {
        spawnWaystonePlaced = true;
        setDirty();
    }

    /**
     * Canonical key for an unordered town pair: the smaller packed position
     * first, joined with "_".
     */
    public static String edgeKey(BlockPos a, BlockPos b) {
        // Both orders of a pair give the same key because the smaller packed value always comes
        // first, so (a, b) and (b, a) share one entry in completed, progress, routeNames and
        // trainersSpawned. Packed positions can be negative, giving keys like "-5_12". The parsers
        // split at the first '_', which a minus sign never is.
        long la = a.asLong();
        long lb = b.asLong();
        return Math.min(la, lb) + "_" + Math.max(la, lb);
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
        nbt.putLongArray("cities", cities.stream().mapToLong(Long::longValue).toArray());
        nbt.putLongArray("seeded", seeded.stream().mapToLong(Long::longValue).toArray());

        CompoundTag namesNbt = new CompoundTag();
        for (Map.Entry<Long, String> e : names.entrySet()) {
            namesNbt.putString(Long.toString(e.getKey()), e.getValue());
        }
        nbt.put("names", namesNbt);

        CompoundTag routeNamesNbt = new CompoundTag();
        for (Map.Entry<String, String> e : routeNames.entrySet()) {
            routeNamesNbt.putString(e.getKey(), e.getValue());
        }
        nbt.put("routeNames", routeNamesNbt);
        nbt.putInt("nextRouteNumber", nextRouteNumber);

        nbt.putLongArray("realNamed", realNamed.stream().mapToLong(Long::longValue).toArray());

        CompoundTag completedNbt = new CompoundTag();
        // The set is stored as tag keys with a placeholder true value. Loading reads only the
        // keys.
        for (String key : completed) completedNbt.putBoolean(key, true);
        nbt.put("completed", completedNbt);

        CompoundTag progressNbt = new CompoundTag();
        for (Map.Entry<String, Long> e : progress.entrySet()) {
            progressNbt.putLong(e.getKey(), e.getValue());
        }
        nbt.put("progress", progressNbt);

        CompoundTag headingsNbt = new CompoundTag();
        for (Map.Entry<String, Long> e : headings.entrySet()) headingsNbt.putLong(e.getKey(), e.getValue());
        nbt.put("headings", headingsNbt);

        nbt.putBoolean("spawnRelocated", spawnRelocated);
        nbt.putBoolean("spawnWaystonePlaced", spawnWaystonePlaced);

        CompoundTag trainersNbt = new CompoundTag();
        for (String key : trainersSpawned) trainersNbt.putBoolean(key, true);
        nbt.put("trainersSpawned", trainersNbt);

        CompoundTag walksNbt = new CompoundTag();
        for (Map.Entry<String, long[]> entry : walks.entrySet()) {
            walksNbt.putLongArray(entry.getKey(), entry.getValue());
        }
        nbt.put("walks", walksNbt);

        CompoundTag owedNbt = new CompoundTag();
        for (Map.Entry<UUID, Long> e : owedEngagements.entrySet()) {
            owedNbt.putLong(e.getKey().toString(), e.getValue());
        }
        nbt.put("owedEngagements", owedNbt);

        CompoundTag areaNamesNbt = new CompoundTag();
        for (Map.Entry<Long, String> e : areaNames.entrySet()) {
            areaNamesNbt.putString(Long.toString(e.getKey()), e.getValue());
        }
        nbt.put("areaNames", areaNamesNbt);
        nbt.putInt("nextAreaNumber", nextAreaNumber);

        nbt.putLongArray("gymPlaced", gymPlaced.stream().mapToLong(Long::longValue).toArray());

        return nbt;
    }

    public static RouteData fromNbt(CompoundTag nbt, HolderLookup.Provider lookup) {
        RouteData data = new RouteData();
        for (long packed : nbt.getLongArray("cities")) data.cities.add(packed);
        for (long packed : nbt.getLongArray("seeded")) data.seeded.add(packed);

        CompoundTag namesNbt = nbt.getCompound("names");
        for (String key : namesNbt.getAllKeys()) {
            data.names.put(Long.parseLong(key), namesNbt.getString(key));
        }

        CompoundTag routeNamesNbt = nbt.getCompound("routeNames");
        for (String key : routeNamesNbt.getAllKeys()) {
            data.routeNames.put(key, routeNamesNbt.getString(key));
        }
        // getInt returns 0 for a missing tag, so a save without the counter resumes numbering at
        // 1.
        data.nextRouteNumber = nbt.getInt("nextRouteNumber");

        for (long packed : nbt.getLongArray("realNamed")) data.realNamed.add(packed);

        CompoundTag completedNbt = nbt.getCompound("completed");
        for (String key : completedNbt.getAllKeys()) data.completed.add(key);

        CompoundTag progressNbt = nbt.getCompound("progress");
        for (String key : progressNbt.getAllKeys()) {
            data.progress.put(key, progressNbt.getLong(key));
        }

        CompoundTag headingsNbt = nbt.getCompound("headings");
        for (String key : headingsNbt.getAllKeys()) data.headings.put(key, headingsNbt.getLong(key));

        data.spawnRelocated = nbt.getBoolean("spawnRelocated");
        data.spawnWaystonePlaced = nbt.getBoolean("spawnWaystonePlaced");

        CompoundTag trainersNbt = nbt.getCompound("trainersSpawned");
        for (String key : trainersNbt.getAllKeys()) data.trainersSpawned.add(key);

        CompoundTag walksNbt = nbt.getCompound("walks");
        for (String key : walksNbt.getAllKeys()) {
            long[] packed = walksNbt.getLongArray(key);
            // Only four-slot arrays match the walk layout. getLongArray yields an empty array for
            // a missing or mistyped tag, so such entries are dropped rather than stored.
            if (packed.length == 4) data.walks.put(key, packed);
        }

        CompoundTag owedNbt = nbt.getCompound("owedEngagements");
        for (String key : owedNbt.getAllKeys()) {
            try {
                // Keys that are not valid UUIDs are skipped.
                data.owedEngagements.put(UUID.fromString(key), owedNbt.getLong(key));
            } catch (IllegalArgumentException ignored) {}
        }

        CompoundTag areaNamesNbt = nbt.getCompound("areaNames");
        for (String key : areaNamesNbt.getAllKeys()) {
            try {
                // Non-numeric keys are skipped.
                data.areaNames.put(Long.parseLong(key), areaNamesNbt.getString(key));
            } catch (NumberFormatException ignored) {}
        }
        // A missing counter reads as 0, as with nextRouteNumber.
        data.nextAreaNumber = nbt.getInt("nextAreaNumber");

        for (long packed : nbt.getLongArray("gymPlaced")) data.gymPlaced.add(packed);

        return data;
    }
}
