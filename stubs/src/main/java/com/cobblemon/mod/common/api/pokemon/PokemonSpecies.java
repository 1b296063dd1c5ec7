// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokemon.PokemonSpecies.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

// A small fixed dex: two starter generations, a pre-evolution, a few commons, a legendary, an ultra beast,
// a paradox species and one species the host has not implemented (the trailing "unimplemented").
public final class PokemonSpecies {
    public static final PokemonSpecies INSTANCE = new PokemonSpecies();
    private final Map<String, Species> byName = new LinkedHashMap<>();

    private PokemonSpecies() {
        for (String row : new String[]{
                "bulbasaur 64 - grass,poison gen1", "ivysaur 142 bulbasaur grass,poison gen1",
                "charmander 62 - fire gen1", "squirtle 63 - water gen1", "pidgey 50 - normal,flying gen1",
                "rattata 51 - normal gen1", "caterpie 39 - bug gen1", "mewtwo 306 - psychic gen1,legendary",
                "chikorita 64 - grass gen2", "cyndaquil 62 - fire gen2", "totodile 63 - water gen2",
                "nihilego 285 - rock,poison gen7,ultra_beast",
                "zubat 49 - poison,flying gen1", "greattusk 285 - ground,fighting gen9,paradox",
                "tatsugiri 166 - dragon,water gen9 unimplemented"}) {
            String[] f = row.split(" ");
            byName.put(f[0], new Species(f[0], Integer.parseInt(f[1]), byName.get(f[2]),
                    Arrays.stream(f[3].split(",")).map(ElementalType::new).toList(), Set.of(f[4].split(",")), f.length < 6));
        }
    }

    public Collection<Species> getSpecies() { return byName.values(); }

    // Accepts "name" or "cobblemon:name".
    public Species getByName(String name) { return byName.get(name.toLowerCase().replaceFirst("^.*:", "")); }
}
