/*
 * Keeps, for each player, an ordered list of zone records, plus the set of players who lost and
 * the world's rule snapshot, as saved data attached to the overworld. Callers get the one instance
 * through get(server). Every mutating method calls setDirty so the game writes the data back
 * through save, and fromNbt rebuilds it on load, including an older map-shaped zone format and
 * flat rule tags. A zone moves out of ENCOUNTERED by matching its bound Pokémon UUID, and lookups
 * act on the first match in list order. Rules stay DEFAULTS until configureWorld sets them or a
 * configured save is loaded.
 */
package com.talvozo.nuzlocke;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * World record of each player's Nuzlocke state: which zones exist,
 * which Pokémon is bound to each zone (by its UUID), which players have lost,
 * and the world's chosen rules.
 */
public class NuzlockeData extends SavedData {
    /**
     * Storage name passed to computeIfAbsent; with a different value, existing saves would not be
     * found and a fresh empty instance would be created instead.
     */
    public static final String KEY = "cobblemon_routes_nuzlocke";

    /** A player's bind to a zone, including where the zone is. */
    public static final class ZoneRecord {
        /**
         * State and bound Pokémon are mutable so transitions happen in place, and the record keeps
         * its position in the player's list; the remaining fields are fixed at construction.
         */
        ZoneState state;
        UUID pokemon;
        final String key;
        final BlockPos anchor;      // null for legacy/unregistered zones
        final String dimension;     // null when anchor is null
        final String species;       // captured species id; null for legacy
        /** Render cache. */
        String cachedKey;
        /**
         * Neither cache field is written by save or read by fromNbt, so both start over at these
         * initial values after every load.
         */
        int cachedRevision = Integer.MIN_VALUE;

        /**
         * Leaves species null; the legacy load path uses this form because old saves stored no
         * species.
         */
        ZoneRecord(ZoneState state, UUID pokemon, String key, BlockPos anchor, String dimension) {
            this(state, pokemon, key, anchor, dimension, null);
        }

        ZoneRecord(ZoneState state, UUID pokemon, String key, BlockPos anchor, String dimension, String species) {
            this.state = state;
            this.pokemon = pokemon;
            this.key = key;
            this.anchor = anchor;
            this.dimension = dimension;
            this.species = species;
        }

        public ZoneState state() {
            return state;
        }

        public UUID pokemon() {
            return pokemon;
        }

        public String key() {
            return key;
        }

        public BlockPos anchor() {
            return anchor;
        }

        public String dimension() {
            return dimension;
        }

        public String species() {
            return species;
        }
    }

    /** A player + one of their zones. */
    public record PlayerRecord(UUID player, ZoneRecord record) {
    }

    /**
     * Lists are created on first addRecord and keep insertion order, which zonesOf and the
     * list-shaped save format preserve.
     */
    private final Map<UUID, List<ZoneRecord>> byPlayer = new HashMap<>();
    /**
     * Saved as a compound whose keys are player UUID strings, each mapped to true; only the keys
     * are read back.
     */
    private final Set<UUID> lost = new HashSet<>();

    /** World rules chosen by the host. */
    private boolean worldConfigured;
    /**
     * Stays DEFAULTS while worldConfigured is false, because fromNbt only reads stored rules for
     * configured worlds.
     */
    private NuzlockeRules worldRules = NuzlockeRules.DEFAULTS;

    public static SavedData.Factory<NuzlockeData> type() {
        // New worlds get the no-argument constructor; existing saves are rebuilt through fromNbt.
        return new SavedData.Factory<>(NuzlockeData::new, NuzlockeData::fromNbt, DataFixTypes.LEVEL);
    }

    public static NuzlockeData get(MinecraftServer server) {
        // Always resolved on the overworld, so every dimension shares the same instance.
        return server.overworld().getDataStorage().computeIfAbsent(type(), NuzlockeData.KEY);
    }

    List<ZoneRecord> records(UUID player) {
        // For an unknown player this is the immutable empty List.of(), so callers must not add to
        // it; for a known player it is the live list, which addRecord and the state methods change
        // in place.
        return this.byPlayer.getOrDefault(player, List.of());
    }

    void addRecord(UUID player, ZoneRecord record) {
        // computeIfAbsent creates a mutable list for a first-time player instead of writing into
        // the empty fallback.
        this.byPlayer.computeIfAbsent(player, k -> new ArrayList<>()).add(record);
        this.setDirty();
    }

    /**
     * Sets CAPTURED whatever the previous state was and rebinds the zone to the given Pokémon,
     * unlike captureByPokemon, which only advances an ENCOUNTERED zone already bound to it.
     */
    void setCaptured(ZoneRecord record, UUID pokemon) {
        record.state = ZoneState.CAPTURED;
        record.pokemon = pokemon;
        this.setDirty();
    }

    /** Marks the zone registered to this specific Pokémon as captured. */
    public ZoneRecord captureByPokemon(UUID player, UUID pokemon) {
        // Only the first ENCOUNTERED record bound to this Pokémon changes; records with a null
        // Pokémon never match. Returns null, without marking dirty, when nothing matches.
        for (ZoneRecord record : this.records(player)) {
            if (record.state == ZoneState.ENCOUNTERED && pokemon.equals(record.pokemon)) {
                record.state = ZoneState.CAPTURED;
                this.setDirty();
                return record;
            }
        }
        return null;
    }

    /** Fails the zone the player registered to this specific Pokémon. */
    public ZoneRecord failEncounter(UUID player, UUID pokemon) {
        // Same first-match rule as captureByPokemon, but the zone becomes FAILED; null means no
        // open encounter was bound to this Pokémon.
        for (ZoneRecord record : this.records(player)) {
            if (record.state == ZoneState.ENCOUNTERED && pokemon.equals(record.pokemon)) {
                record.state = ZoneState.FAILED;
                this.setDirty();
                return record;
            }
        }
        return null;
    }

    /**
     * Fails {@code pokemon}'s encounter zone for EVERY player that registered it.
     * Returns each affected (player, record).
     */
    public List<PlayerRecord> failEncounterEverywhere(UUID pokemon) {
        // Unlike failEncounter, this does not stop at the first hit: every matching record of
        // every player fails, including several records of one player.
        List<PlayerRecord> failed = new ArrayList<>();
        for (Map.Entry<UUID, List<ZoneRecord>> playerEntry : this.byPlayer.entrySet()) {
            for (ZoneRecord record : playerEntry.getValue()) {
                if (record.state == ZoneState.ENCOUNTERED && pokemon.equals(record.pokemon)) {
                    record.state = ZoneState.FAILED;
                    failed.add(new PlayerRecord(playerEntry.getKey(), record));
                }
            }
        }
        // Saving is requested only when at least one record changed.
        if (!failed.isEmpty()) {
            this.setDirty();
        }
        return failed;
    }

    /**
     * True only while the zone is still ENCOUNTERED; captured or failed zones bound to the same
     * Pokémon return false.
     */
    public boolean isRegisteredEncounter(UUID player, UUID pokemon) {
        for (ZoneRecord record : this.records(player)) {
            if (record.state == ZoneState.ENCOUNTERED && pokemon.equals(record.pokemon)) {
                return true;
            }
        }
        return false;
    }

    /** Snapshot of the player's zones, in insertion order. */
    public List<ZoneRecord> zonesOf(UUID player) {
        // The copy is unmodifiable and does not follow later changes, so callers can iterate it
        // while records are added or removed.
        return List.copyOf(this.records(player));
    }

    /** Clears ALL progress of one player. Returns how many zones they had. */
    public int resetPlayer(UUID player) {
        // Both the lost flag and the zone list are dropped. A player who had lost but owned no
        // zones still returns 0, yet the removal of the flag is saved.
        boolean wasLost = this.lost.remove(player);
        List<ZoneRecord> zones = this.byPlayer.remove(player);
        if (zones == null) {
            if (wasLost) this.setDirty();
            return 0;
        }
        this.setDirty();
        return zones.size();
    }

    public boolean isLost(UUID player) {
        return this.lost.contains(player);
    }

    /** Marks the player as having lost the run. */
    public void markLost(UUID player) {
        // Set.add returns false for a player already marked, so repeated calls do not request
        // another save.
        if (this.lost.add(player)) {
            this.setDirty();
        }
    }

    public void clearLost(UUID player) {
        if (this.lost.remove(player)) {
            this.setDirty();
        }
    }

    public boolean isWorldConfigured() {
        return this.worldConfigured;
    }

    public NuzlockeRules worldRules() {
        return this.worldRules;
    }

    /** Stores the host's chosen rules and marks the world as configured. */
    public void configureWorld(NuzlockeRules r) {
        // Also marks a world configured when the rules equal the defaults, which is what makes
        // later pre-world setups and the hardcore fallback skip it.
        this.worldConfigured = true;
        this.worldRules = r;
        this.setDirty();
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
        // Each player becomes a list under their UUID string. The pokemon, anchor and species tags
        // are optional, and dimension is written only together with an anchor, which is stored as
        // BlockPos.asLong.
        CompoundTag players = new CompoundTag();
        for (Map.Entry<UUID, List<ZoneRecord>> playerEntry : this.byPlayer.entrySet()) {
            ListTag zones = new ListTag();
            for (ZoneRecord zone : playerEntry.getValue()) {
                CompoundTag record = new CompoundTag();
                record.putString("key", zone.key);
                record.putString("state", zone.state.name());
                if (zone.pokemon != null) {
                    record.putUUID("pokemon", zone.pokemon);
                }
                if (zone.anchor != null) { // where the zone is, for revisiting
                    record.putLong("anchor", zone.anchor.asLong());
                    record.putString("dimension", zone.dimension);
                }
                if (zone.species != null) { // captured species
                    record.putString("species", zone.species);
                }
                zones.add(record);
            }
            players.put(playerEntry.getKey().toString(), zones);
        }
        nbt.put("players", players);
        CompoundTag lostNbt = new CompoundTag();
        for (UUID player : this.lost) {
            lostNbt.putBoolean(player.toString(), true);
        }
        nbt.put("lost", lostNbt);
        nbt.putBoolean("worldConfigured", this.worldConfigured);
        // toNbt hands back a copy, so later edits to the saved tag cannot alter the live rules.
        nbt.put("worldRules", this.worldRules.toNbt());
        return nbt;
    }

    public static NuzlockeData fromNbt(CompoundTag nbt, HolderLookup.Provider lookup) {
        NuzlockeData data = new NuzlockeData();
        // getCompound yields an empty tag when the key is missing, so a save without players loads
        // with no zones instead of failing.
        CompoundTag players = nbt.getCompound("players");
        for (String playerKey : players.getAllKeys()) {
            UUID playerId;
            try {
                // Player keys that are not valid UUIDs are skipped instead of aborting the load.
                playerId = UUID.fromString(playerKey);
            } catch (IllegalArgumentException e) {
                continue;
            }
            List<ZoneRecord> zoneList = new ArrayList<>();
            // current format: a list of zones; legacy format used a zoneKey → compound map
            if (players.get(playerKey) instanceof ListTag zones) {
                for (int i = 0; i < zones.size(); i++) {
                    CompoundTag record = zones.getCompound(i);
                    // Records whose state name ZoneState.byName does not recognise are dropped.
                    ZoneState state = ZoneState.byName(record.getString("state"));
                    if (state == null) {
                        continue;
                    }
                    UUID pokemon = record.hasUUID("pokemon") ? record.getUUID("pokemon") : null;
                    // zones without a stored position stay without an anchor
                    BlockPos anchor = record.contains("anchor", Tag.TAG_LONG) ? BlockPos.of(record.getLong("anchor")) : null;
                    // The dimension is read only when an anchor exists, keeping the rule that an
                    // anchorless zone has a null dimension.
                    String dimension = anchor != null ? record.getString("dimension") : null;
                    String species = record.contains("species", Tag.TAG_STRING) ? record.getString("species") : null;
                    zoneList.add(new ZoneRecord(state, pokemon, record.getString("key"), anchor, dimension, species));
                }
            } else {
                // Old saves map each zone key to its compound; the key doubles as the zone id and
                // as the input for NuzlockeManager.zonePosition.
                CompoundTag legacyZones = players.getCompound(playerKey);
                for (String zoneKey : legacyZones.getAllKeys()) {
                    CompoundTag record = legacyZones.getCompound(zoneKey);
                    ZoneState state = ZoneState.byName(record.getString("state"));
                    if (state == null) {
                        continue;
                    }
                    UUID pokemon = record.hasUUID("pokemon") ? record.getUUID("pokemon") : null;
                    // legacy zones are placed in the overworld, positioned from their key
                    BlockPos anchor = NuzlockeManager.zonePosition(zoneKey);
                    // Legacy zones that get a position are placed in the overworld; a null
                    // position leaves both anchor and dimension null.
                    String dimension = anchor != null ? Level.OVERWORLD.location().toString() : null;
                    zoneList.add(new ZoneRecord(state, pokemon, zoneKey, anchor, dimension));
                }
            }
            data.byPlayer.put(playerId, zoneList);
        }
        CompoundTag lostNbt = nbt.getCompound("lost");
        for (String key : lostNbt.getAllKeys()) {
            try {
                data.lost.add(UUID.fromString(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
        // An unconfigured world keeps DEFAULTS even if rule tags are present.
        data.worldConfigured = nbt.getBoolean("worldConfigured");
        if (data.worldConfigured) {
            if (nbt.contains("worldRules")) {
                data.worldRules = NuzlockeRules.fromNbt(nbt.getCompound("worldRules"));
            } else {
                // migrate the flat legacy "worldX" tags to camelCase keys
                CompoundTag legacy = new CompoundTag();
                for (String key : nbt.getAllKeys()) {
                    // Flat tags such as worldHealingMode become healingMode, which
                    // NuzlockeRules.fromNbt then maps to healing_mode. The length check guarantees
                    // charAt(5) exists, and worldConfigured is excluded because it is the flag
                    // itself.
                    if (key.startsWith("world") && key.length() > 5 && !key.equals("worldConfigured")) {
                        String camel = Character.toLowerCase(key.charAt(5)) + key.substring(6);
                        legacy.put(camel, nbt.get(key));
                    }
                }
                data.worldRules = NuzlockeRules.fromNbt(legacy);
            }
        }
        return data;
    }
}
