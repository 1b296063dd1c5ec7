/*
 * Checks how the mod changes experience gain: the configured boost, sharing with party mates, the
 * per-player level cap from RCT's PlayerState, and boxing of over-cap Pokémon. Each test sets
 * world rules from the defaults, gives Pokémon and adds experience from a sidemod source. It then
 * compares exact experience totals and storage membership. reset() empties storage and lifts the
 * cap to 100 before every test.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.gitlab.srcmc.rctmod.api.data.sync.PlayerState;
import com.talvozo.InGame;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ExperienceTest extends InGame {
    /**
     * A single source is used for every gain in these tests.
     */
    static final SidemodExperienceSource SRC = new SidemodExperienceSource("test");

    static void rules(UnaryOperator<NuzlockeRules> f) {
        NuzlockeData.get(Launcher.server).configureWorld(f.apply(NuzlockeRules.DEFAULTS));
    }

    static PokemonStore party() { return Cobblemon.INSTANCE.getStorage().getParty(player()); }

    static PokemonStore pc() { return Cobblemon.INSTANCE.getStorage().getPC(player()); }

    /**
     * Compares by identity, so only this exact Pokémon object counts as held.
     */
    static boolean holds(PokemonStore s, Pokemon p) {
        for (Pokemon q : s) if (q == p) return true;
        return false;
    }

    @BeforeEach
    void reset() {
        emptyStores();
        // Puts the cap back, so a value set in one test cannot affect the next.
        PlayerState.get(player()).levelCap = 100;
    }

    @Test // job 8: the boost multiplies the earner's gain once; the party shares it unboosted, fainted/dead mates excluded
    void boostAndShare() {
        rules(r -> r.with("nuzlocke_exp_boost", "X5"));
        Pokemon a = give("bulbasaur", 10), b = give("charmander", 10), c = give("squirtle", 10);
        c.setCurrentHealth(0);
        int c0 = c.getExperience();
        a.addExperienceWithPlayer(player(), SRC, 100);
        // 1500 is the 1000 held at level 10 plus 100 × 5 from the boost; the partner gains the
        // same 500, while the fainted one gains nothing.
        assertEquals(1500, a.getExperience());
        assertEquals(1500, b.getExperience());
        assertEquals(c0, c.getExperience());
        // The rules are rebuilt from the defaults, so the X5 boost is gone as well: a gains the
        // plain 100 and b gains nothing.
        rules(r -> r.with("enable_global_exp_share", false));
        a.addExperienceWithPlayer(player(), SRC, 100);
        assertEquals(1600, a.getExperience());
        assertEquals(1500, b.getExperience());
    }

    @Test // job 8: at the cap a Pokémon gains nothing but shares; below it the gain stops one short of cap + 1; 100 is no cap
    void levelCap() {
        rules(r -> r);
        Pokemon a = give("bulbasaur", 12), b = give("charmander", 11);
        PlayerState.get(player()).levelCap = 12;
        a.addExperienceWithPlayer(player(), SRC, 5000);
        // At the cap of 12, a stays at 12³ = 1728.
        assertEquals(12 * 12 * 12, a.getExperience());
        // b, below the cap, is stopped at 13³ − 1 = 2196, one point short of level 13.
        assertEquals(13 * 13 * 13 - 1, b.getExperience());
        assertEquals(12, b.getLevel());
        // b is now at the cap, so even a single point is refused.
        b.addExperienceWithPlayer(player(), SRC, 1);
        assertEquals(13 * 13 * 13 - 1, b.getExperience());
        PlayerState.get(player()).levelCap = 100;
        // With the cap at 100, both gain the full 5000 again.
        a.addExperienceWithPlayer(player(), SRC, 5000);
        assertEquals(12 * 12 * 12 + 5000, a.getExperience());
        assertEquals(13 * 13 * 13 - 1 + 5000, b.getExperience());
    }

    @Test // job 11: party Pokémon above the RCT cap go to the PC once a second and on capture; a full PC hands them back
    void overCapBoxing() {
        rules(r -> r);
        PlayerState.get(player()).levelCap = 10;
        Pokemon ok = give("bulbasaur", 10), high = give("charmander", 11);
        // Twenty ticks is one second of server time, long enough for the periodic check to run.
        tick(20);
        assertTrue(holds(party(), ok) && !holds(party(), high) && holds(pc(), high));
        assertTrue(seen.contains("[chat] Charmander (Lv. 11) is above the level cap of 10 and was sent to the PC."), seen::toString);
        Pokemon caught = give("pidgey", 20);
        EmptyPokeBallEntity ball = new EmptyPokeBallEntity(player().level(), player());
        // give() put the Pokémon in the party; the capture event moves it to the PC.
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(caught, player(), ball));
        assertTrue(holds(pc(), caught) && !holds(party(), caught));
        // Adds level-1 Pokémon until the PC refuses one, so the next boxing attempt has nowhere to
        // go.
        while (pc().add(new Pokemon(PokemonSpecies.INSTANCE.getByName("caterpie"), 1))) { }
        Pokemon big = give("squirtle", 30);
        tick(20);
        assertTrue(holds(party(), big));
    }
}
