/*
 * Checks starter selection under world Nuzlocke rules through Cobblemon's starter handler: in
 * NORMAL mode a chosen starter takes the configured level, while other modes replace the list with
 * one category, cobblemon_routes_random, whose picks, shininess and level follow the rules. A
 * second test walks 24 generated players to show the random pool repeats per player and honors
 * each exclusion flag.
 */
package com.talvozo.starter;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.config.starter.StarterCategory;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.talvozo.InGame;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeRules;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class StarterTest extends InGame {
    static final Set<String> TYPICAL = Set.of("bulbasaur", "charmander", "squirtle", "chikorita", "cyndaquil", "totodile");

    /**
     * Every call starts from NuzlockeRules.DEFAULTS, so settings from an earlier call do not carry
     * over; the shiny-only call therefore returns to the default mode, which deals one typical
     * fire, grass and water starter.
     */
    static void rules(UnaryOperator<NuzlockeRules> f) {
        NuzlockeData.get(Launcher.server).configureWorld(f.apply(NuzlockeRules.DEFAULTS));
    }

    /**
     * Requires the handler to offer exactly the one random category and turns its property strings
     * into Pokémon for inspection.
     */
    static List<Pokemon> picks(ServerPlayer p) {
        List<StarterCategory> list = Cobblemon.INSTANCE.getStarterHandler().getStarterList(p);
        assertEquals(1, list.size());
        assertEquals("cobblemon_routes_random", list.get(0).getName());
        return list.get(0).getPokemon().stream().map(PokemonProperties::create).toList();
    }

    static List<String> names(List<Pokemon> ps) { return ps.stream().map(x -> x.getSpecies().getName()).toList(); }

    /**
     * The UUID is built from i, so the same i gives the same identity and hence the same picks.
     */
    static ServerPlayer other(int i) {
        return new ServerPlayer(Launcher.server, Launcher.server.overworld(), new GameProfile(new UUID(i * 7919L, i), "P" + i));
    }

    @Test // job 9: starter level override on a pick; RANDOM/MIX replace the list; shiny rule; the pick joins at the set level
    void starters() {
        rules(r -> r.with("starter_selection_mode", "NORMAL").with("nuzlocke_starter_level", 7));
        // Index 1 of gen1 is charmander, taken at the override level 7; with the override at 0 the
        // gen2 pick keeps level 5.
        Pokemon p = Cobblemon.INSTANCE.getStarterHandler().chooseStarter(player(), "gen1", 1);
        assertEquals("charmander", p.getSpecies().getName());
        assertEquals(7, p.getLevel());
        rules(r -> r.with("starter_selection_mode", "NORMAL").with("nuzlocke_starter_level", 0));
        assertEquals(5, Cobblemon.INSTANCE.getStarterHandler().chooseStarter(player(), "gen2", 0).getLevel());
        rules(r -> r.with("starter_selection_mode", "RANDOM").with("starter_random_no_typical_starters", true)
                .with("starter_shiny", "ALWAYS").with("nuzlocke_starter_level", 8));
        assertTrue(Set.of("pidgey", "rattata", "caterpie", "zubat").containsAll(names(picks(player()))));
        assertTrue(picks(player()).stream().allMatch(Pokemon::getShiny));
        // Choosing index 2 of the random category yields the species at position 2 of the offered
        // list, at the set level and shiny.
        Pokemon r = Cobblemon.INSTANCE.getStarterHandler().chooseStarter(player(), "cobblemon_routes_random", 2);
        assertEquals(names(picks(player())).get(2), r.getSpecies().getName());
        assertEquals(8, r.getLevel());
        assertTrue(r.getShiny());
        rules(x -> x.with("starter_shiny", "NO"));
        List<Pokemon> mix = picks(player());
        assertEquals(List.of("fire", "grass", "water"), mix.stream().map(x -> x.getSpecies().getTypes().get(0).getName()).toList());
        assertTrue(TYPICAL.containsAll(names(mix)) && mix.stream().noneMatch(Pokemon::getShiny));
        // The first two mixed starters carry different gen labels.
        assertNotEquals(gen(mix.get(0)), gen(mix.get(1)));
    }

    static String gen(Pokemon p) { return p.getSpecies().getLabels().stream().filter(l -> l.startsWith("gen")).findFirst().orElseThrow(); }

    @Test // rule: same seed same picks; implemented base forms only; legendary / ultra beast / paradox / typical exclusions each hold across seeds
    void randomPool() {
        rules(r -> r.with("starter_selection_mode", "RANDOM").with("starter_random_no_typical_starters", true)
                .with("starter_random_no_legendary", false).with("starter_random_no_ultra_beast", false)
                .with("starter_random_no_paradox", false));
        Set<String> seen = new HashSet<>();
        // Each player's list is fetched twice and must match; over 24 players the union covers the
        // whole pool, with legendary, ultra beast and paradox species present since their
        // exclusions are off and typical starters absent.
        for (int i = 1; i <= 24; i++) {
            List<String> n = names(picks(other(i)));
            assertEquals(n, names(picks(other(i))));
            seen.addAll(n);
        }
        assertEquals(Set.of("pidgey", "rattata", "caterpie", "zubat", "mewtwo", "nihilego", "greattusk"), seen);
        // Default flags keep those three groups out but allow typical starters: at least one
        // appeared, and once they are removed only the four common species remain.
        rules(r -> r.with("starter_selection_mode", "RANDOM"));
        seen.clear();
        for (int i = 1; i <= 24; i++) seen.addAll(names(picks(other(i))));
        assertTrue(seen.removeAll(TYPICAL));
        assertEquals(Set.of("pidgey", "rattata", "caterpie", "zubat"), seen);
    }
}
