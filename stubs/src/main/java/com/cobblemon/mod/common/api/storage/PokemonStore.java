// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.PokemonStore.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

// Fixed slots; iteration skips empty ones. The owner's player is remembered while online.
public abstract class PokemonStore implements Iterable<Pokemon> {
    private final UUID uuid;
    private final Pokemon[] slots;
    public ServerPlayer player;

    protected PokemonStore(UUID uuid, int size) {
        this.uuid = uuid;
        slots = new Pokemon[size];
    }

    public UUID getUuid() { return uuid; }

    public ServerPlayer getPlayer() { return player == null || player.hasDisconnected() ? null : player; }

    public Pokemon get(int slot) { return slot >= 0 && slot < slots.length ? slots[slot] : null; }

    // False when full.
    public boolean add(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = pokemon;
                pokemon.store = this;
                return true;
            }
        }
        return false;
    }

    public boolean remove(Pokemon pokemon) {
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == pokemon) {
                slots[i] = null;
                pokemon.store = null;
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator<Pokemon> iterator() { return Arrays.stream(slots).filter(Objects::nonNull).iterator(); }
}
