package com.talvozo.nuzlocke;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent overworld state for the Soullock module. Each group ties together
 * two or more Pokémon so that if ONE member dies, every partner faints too.
 *
 * Each group maps every linked {@code Pokemon} UUID to the UUID of the player
 * who owns that slot.
 */
public class SoullockData extends SavedData {

    public static final String KEY = "cobblemon_routes_soullock";

    /** One soul-linked group: Pokémon UUID → owning player's UUID. */
    public static final class Group {
        /**
         * Insertion order is kept, so members are saved and listed in the order they were added,
         * which is player order when a group comes from a link command.
         */
        final Map<UUID, UUID> members = new LinkedHashMap<>();

        /**
         * Callers get an unmodifiable copy and cannot change the group through it. The copy's
         * iteration order is unspecified, unlike the backing map.
         */
        public Map<UUID, UUID> members() { return Map.copyOf(members); }
    }

    private final List<Group> groups = new ArrayList<>();

    public static SavedData.Factory<SoullockData> type() {
        return new SavedData.Factory<>(SoullockData::new, SoullockData::fromNbt, DataFixTypes.LEVEL);
    }

    public static SoullockData get(MinecraftServer server) {
        // Lives in the overworld's data storage under KEY, so there is one instance per server;
        // the first access creates an empty one.
        return server.overworld().getDataStorage().computeIfAbsent(type(), KEY);
    }

    // -------- queries --------

    /** The group containing {@code pokemonUuid}, or {@code null} if it isn't linked. */
    public Group groupOf(UUID pokemonUuid) {
        for (Group group : groups) {
            if (group.members.containsKey(pokemonUuid)) return group;
        }
        return null;
    }

    /** Whether the Pokémon belongs to any soul link. */
    public boolean isLinked(UUID pokemonUuid) {
        return groupOf(pokemonUuid) != null;
    }

    // -------- mutation --------

    /** Adds a new group. Callers are responsible for having validated it first. */
    public void createGroup(Map<UUID, UUID> pokemonToOwner) {
        Group group = new Group();
        group.members.putAll(pokemonToOwner);
        groups.add(group);
        setDirty();
    }

    /**
     * Removes every Pokémon owned by {@code owner} from all groups. Groups left
     * with fewer than two members are discarded entirely. Returns how many
     * groups {@code owner} was removed from.
     */
    public int unlinkPlayer(UUID owner) {
        int removed = 0;
        Iterator<Group> it = groups.iterator();
        while (it.hasNext()) {
            Group group = it.next();
            // Removing through the values view deletes whole entries. A group counts once however
            // many of the owner's Pokémon it held.
            if (group.members.values().removeIf(o -> o.equals(owner))) removed++;
            // A group with fewer than two members has nobody to share a death with, so it is
            // dropped. For example, a two-player group is dropped when either player unlinks.
            if (group.members.size() < 2) it.remove();
        }
        if (removed > 0) setDirty();
        return removed;
    }

    /** All groups containing at least one Pokémon owned by {@code owner}. */
    public List<Group> groupsOf(UUID owner) {
        List<Group> out = new ArrayList<>();
        for (Group group : groups) if (group.members.containsValue(owner)) out.add(group);
        return out;
    }

    // -------- persistence --------

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        for (Group group : groups) {
            CompoundTag groupNbt = new CompoundTag();
            for (var member : group.members.entrySet()) {
                // Compound keys must be strings, so the Pokémon UUID is the key as text and the
                // owner UUID is the value.
                groupNbt.putUUID(member.getKey().toString(), member.getValue());
            }
            list.add(groupNbt);
        }
        nbt.put("groups", list);
        return nbt;
    }

    public static SoullockData fromNbt(CompoundTag nbt, HolderLookup.Provider lookup) {
        SoullockData data = new SoullockData();
        // A missing "groups" entry, or one of another type, reads as an empty list, so old or
        // empty saves load with no groups.
        ListTag list = nbt.getList("groups", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag groupNbt = list.getCompound(i);
            Group group = new Group();
            for (String key : groupNbt.getAllKeys()) {
                try {
                    // UUID.fromString throws IllegalArgumentException on a malformed key; only
                    // that entry is skipped.
                    group.members.put(UUID.fromString(key), groupNbt.getUUID(key));
                } catch (IllegalArgumentException ignored) {
                    // corrupt key — drop it
                }
            }
            // Uses the same two-member minimum as unlinkPlayer, so a group that shrank through bad
            // keys is not restored.
            if (group.members.size() >= 2) data.groups.add(group);
        }
        return data;
    }
}
