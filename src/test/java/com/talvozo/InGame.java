package com.talvozo;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Launcher;

/**
 * Base of the tests: the mod is constructed once per JVM through its @Mod class in the stand-in
 * host (inside the Mixin class loader); each test class plays in a fresh singleplayer world.
 */
public abstract class InGame {
    /** Every line the player saw (chat, action bar, titles, toasts, screens) since the last clear. */
    protected static final List<String> seen = new CopyOnWriteArrayList<>();

    @TempDir
    static Path world;

    @BeforeAll
    static void startWorld() {
        Launcher.out = seen::add;
        Launcher.bootMod();
        Launcher.startServer(world, false);
        emptyStores();
    }

    @AfterAll
    static void stopWorld() {
        Launcher.stopServer();
    }

    @BeforeEach
    void clearSeen() {
        seen.clear();
    }

    protected static ServerPlayer player() {
        return Launcher.player;
    }

    /** Runs a command as the player and returns what the player saw because of it. */
    protected static String run(String command) {
        seen.clear();
        Launcher.command(command);
        return String.join("\n", seen);
    }

    protected static void tick(int n) {
        Launcher.tick(n);
    }

    /** Puts a new Pokémon of that species and level into the player's party. */
    protected static Pokemon give(String species, int level) {
        Pokemon p = new Pokemon(PokemonSpecies.INSTANCE.getByName(species), level);
        Cobblemon.INSTANCE.getStorage().getParty(player()).add(p);
        return p;
    }

    /** Empties the player's party and PC: the Cobblemon stand-in keeps stores by UUID for the whole JVM. */
    protected static void emptyStores() {
        empty(Cobblemon.INSTANCE.getStorage().getParty(player()));
        empty(Cobblemon.INSTANCE.getStorage().getPC(player()));
    }

    private static void empty(PokemonStore store) {
        List<Pokemon> all = new ArrayList<>();
        store.forEach(all::add);
        all.forEach(store::remove);
    }
}
