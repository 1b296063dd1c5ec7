package com.talvozo.starter;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.config.starter.StarterCategory;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.starter.CobblemonStarterHandler;
import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.nuzlocke.NuzlockeManager;
import com.talvozo.nuzlocke.NuzlockeRules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.minecraft.server.level.ServerPlayer;

/**
 * Randomizes the starter selection according to the active nuzlocke rules.
 *
 * <p>Installs a {@link RandomizingStarterHandler} (Cobblemon's {@code setStarterHandler}),
 * whose {@code getStarterList} returns a seeded 3-pick of starter properties instead of the
 * configured list when the starter mode is not NORMAL. Shiny status is rolled per pick
 * according to the {@code starter_shiny} rule.
 */
public final class StarterRandomizer {

    private static final int RANDOM_COUNT = 3;
    /** Fallback starting level when vanilla can't tell us. */
    private static final int FALLBACK_LEVEL = 10;
    /** Labels excluded when {@code starter_random_no_legendary} is on. */
    private static final Set<String> LEGENDARY_LABELS = Set.of("legendary", "mythical");
    /** 1-in-N shiny chance for a prized starter. */
    private static final int SHINY_ODDS = 8192;

    private StarterRandomizer() {}

    /** Hand Cobblemon our starter handler. The mode is read live per request. */
    public static void register() {
        Cobblemon.INSTANCE.setStarterHandler(new RandomizingStarterHandler());
        TalvoZo.LOGGER.info("[Cobblemon Routes] Starter randomizer installed (mode read live from config).");
    }

    /**
     * Our {@link CobblemonStarterHandler}. For non-NORMAL modes we swap in a single
     * "Random Starter" category; NORMAL mode returns the config list untouched.
     */
    static final class RandomizingStarterHandler extends CobblemonStarterHandler {
        @Override
        public List<StarterCategory> getStarterList(ServerPlayer player) {
            // The configured list is still built for non-NORMAL modes, because the starting level
            // and the typical-starter set are read from it.
            List<StarterCategory> vanilla = super.getStarterList(player); // pack(s) → config list

            TalvoZoConfig.StarterSelectionMode mode = worldMode(player);
            if (mode == TalvoZoConfig.StarterSelectionMode.NORMAL) return vanilla;

            // Same world seed and same player always give the same picks, so reopening the menu
            // can't reroll them. The low half is rotated before mixing so the two UUID halves
            // can't cancel each other out when they are equal.
            long seed = player.getServer().overworld().getSeed()
                    ^ player.getUUID().getMostSignificantBits()
                    ^ Long.rotateLeft(player.getUUID().getLeastSignificantBits(), 17);
            int level = starterLevel(vanilla);
            List<PokemonProperties> picks;
            if (mode == TalvoZoConfig.StarterSelectionMode.MIX) {
                // Mix: one fire, grass and water starter, preferring distinct generations.
                picks = pickMix(new Random(seed), level, vanilla);
            } else {
                // Random: any eligible base species; the typical starters can be excluded by rule.
                picks = pickRandom(new Random(seed), level, typicalStarterKeys(vanilla));
            }
            // MIX skips a type with no match and RANDOM stops when the pool runs dry, so fewer
            // than three picks fall back to the configured list.
            if (picks.size() < RANDOM_COUNT) return vanilla; // pool exhausted — don't soft-lock creation

            return List.of(new StarterCategory("cobblemon_routes_random",
                    "cobblemon_routes.starter.random", picks));
        }
    }

    /** Types sampled in MIX mode: one Pokémon of each. */
    private static final List<String> MIX_TYPES = List.of("fire", "grass", "water");

    /** Lowercased, namespace-stripped species keys of the vanilla/config starters (the "typical" set). */
    private static Set<String> typicalStarterKeys(List<StarterCategory> vanilla) {
        Set<String> keys = new HashSet<>();
        for (StarterCategory c : vanilla) {
            for (PokemonProperties p : c.getPokemon()) {
                if (p.getSpecies() != null) keys.add(speciesKey(p.getSpecies()));
            }
        }
        return keys;
    }

    /** Lowercase, no-namespace species key ("cobblemon:pikachu" → "pikachu"). */
    private static String speciesKey(String species) {
        // The greedy match strips up to the last colon: "a:b:c" becomes "c". A null species gives
        // "".
        return species == null ? "" : species.toLowerCase(Locale.ROOT).replaceFirst("^.*:", "");
    }

    private static TalvoZoConfig.StarterSelectionMode worldMode(ServerPlayer player) {
        // The active nuzlocke rules are the source of truth for the selection mode.
        return NuzlockeManager.effectiveRules().starterModeEnum();
    }

    /** Vanilla's starter level (first one found), or a fallback. */
    private static int starterLevel(List<StarterCategory> vanilla) {
        for (StarterCategory c : vanilla) {
            for (PokemonProperties p : c.getPokemon()) {
                // The first level found in any category wins. Later entries with other levels are
                // ignored.
                if (p.getLevel() != null) return p.getLevel();
            }
        }
        return FALLBACK_LEVEL;
    }

    /**
     * RANDOM: all eligible species weighted equally; each pick independent.
     * {@code typicalExcluded} (the config starters) is stripped when the rule asks for it.
     */
    private static List<PokemonProperties> pickRandom(Random rng, int level, Set<String> typicalExcluded) {
        List<Species> eligible = shuffledEligible(rng, typicalExcluded);
        List<PokemonProperties> picks = new ArrayList<>(RANDOM_COUNT);
        for (int i = 0; i < eligible.size() && picks.size() < RANDOM_COUNT; i++) {
            // The shuffle consumes the generator before the shiny rolls. Reordering these calls
            // changes which species a given seed yields.
            picks.add(propertiesFor(eligible.get(i), level, rollShiny(rng)));
        }
        return picks;
    }

    /**
     * MIX: one fire, one grass, one water, drawn from the vanilla starters' species in a
     * seed-shuffled order, preferring a different generation for each pick.
     */
    private static List<PokemonProperties> pickMix(Random rng, int level, List<StarterCategory> vanilla) {
        List<Species> pool = canonicalStarterSpecies(vanilla);
        // The pool arrives sorted, so the same seed shuffles it into the same order.
        Collections.shuffle(pool, rng);
        List<PokemonProperties> picks = new ArrayList<>(MIX_TYPES.size());
        Set<String> usedGens = new HashSet<>();
        for (String type : MIX_TYPES) {
            Species chosen = pickOfType(pool, type, usedGens);      // distinct generation first
            // The second pass runs when every match of this type shares an already used
            // generation. A repeated generation is preferred over a missing pick.
            if (chosen == null) chosen = pickOfType(pool, type, Set.of()); // gen pool exhausted → any type match
            if (chosen == null) continue;
            picks.add(propertiesFor(chosen, level, rollShiny(rng)));
            String gen = generationOf(chosen);
            // Species without a generation label never block later picks.
            if (gen != null) usedGens.add(gen);
        }
        return picks;
    }

    private static Species pickOfType(List<Species> pool, String type, Set<String> avoidGens) {
        for (Species s : pool) {
            if (!hasType(s, type)) continue;
            String gen = generationOf(s);
            if (gen != null && avoidGens.contains(gen)) continue;
            return s;
        }
        return null;
    }

    /**
     * The species of the vanilla/config starters, resolved from the registered species
     * and sorted for deterministic iteration order.
     */
    private static List<Species> canonicalStarterSpecies(List<StarterCategory> vanilla) {
        Set<String> typical = typicalStarterKeys(vanilla);
        List<Species> pool = new ArrayList<>();
        for (Species s : PokemonSpecies.INSTANCE.getSpecies()) {
            // Matching is on the namespace-stripped key, so a configured path matches registered
            // species of that path in any namespace.
            if (typical.contains(speciesKey(s.getResourceIdentifier().toString()))) pool.add(s);
        }
        pool.sort(Comparator.comparing(s -> s.getResourceIdentifier().toString()));
        return pool;
    }

    /** The generation label (e.g. "gen1"), or null for species with none. */
    private static String generationOf(Species species) {
        for (String label : species.getLabels()) {
            // The whole label must match: "gen10" counts, "generation1" does not.
            if (label.matches("gen\\d+")) return label;
        }
        return null;
    }

    /** Eligible implemented base species (minus toggled-off categories and, optionally, typical starters), shuffled. */
    private static List<Species> shuffledEligible(Random rng, Set<String> typicalExcluded) {
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        boolean denyParadox = rules.bool("starter_random_no_paradox");
        boolean denyLegendary = rules.bool("starter_random_no_legendary");
        boolean denyUB = rules.bool("starter_random_no_ultra_beast");
        boolean denyTypical = rules.bool("starter_random_no_typical_starters");
        List<Species> eligible = new ArrayList<>();
        for (Species s : PokemonSpecies.INSTANCE.getSpecies()) {
            // Unimplemented species and anything with a pre-evolution are skipped.
            if (!s.getImplemented() || s.getPreEvolution() != null) continue; // base forms only
            Set<String> labels = s.getLabels();
            // Either label alone is enough to exclude.
            if (denyLegendary && !Collections.disjoint(labels, LEGENDARY_LABELS)) continue;
            if (denyUB && labels.contains("ultra_beast")) continue;
            if (denyParadox && labels.contains("paradox")) continue;
            if (denyTypical && typicalExcluded.contains(speciesKey(s.getResourceIdentifier().toString()))) continue;
            eligible.add(s);
        }
        // Sort for a stable pre-shuffle order so a seed reproduces the same set.
        eligible.sort(Comparator.comparing(s -> s.getResourceIdentifier().toString()));
        Collections.shuffle(eligible, rng);
        return eligible;
    }

    private static boolean hasType(Species species, String type) {
        for (ElementalType t : species.getTypes()) {
            // Type names compare case-insensitively against the lowercase names in the MIX list.
            if (t.getName().equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    private static PokemonProperties propertiesFor(Species species, int level, boolean shiny) {
        PokemonProperties props = new PokemonProperties();
        props.setSpecies(species.getResourceIdentifier().toString());
        props.setLevel(level);
        props.setShiny(shiny);
        return props;
    }

    /** Shiny per the {@code starter_shiny} rule: never, 1-in-{@link #SHINY_ODDS}, or always. */
    private static boolean rollShiny(Random rng) {
        // The rule is read on every roll, so a change takes effect on the next starter request.
        TalvoZoConfig.StarterShiny mode = NuzlockeManager.effectiveRules().starterShinyEnum();
        return switch (mode) {
            case NO -> false;
            case ALWAYS -> true;
            // nextInt(8192) returns 0..8191, so each pick is shiny with probability 1/8192. The
            // switch has no default, so adding a new mode constant fails to compile here.
            case YES -> rng.nextInt(SHINY_ODDS) == 0;
        };
    }

}
