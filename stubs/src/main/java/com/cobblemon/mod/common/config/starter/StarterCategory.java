// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.config.starter.StarterCategory.
package com.cobblemon.mod.common.config.starter;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import java.util.List;

public class StarterCategory {
    private final String name;
    private final List<PokemonProperties> pokemon;

    // The display name is for the host's starter screen, which the stand-in does not draw.
    public StarterCategory(String name, String displayName, List<PokemonProperties> pokemon) {
        this.name = name;
        this.pokemon = pokemon;
    }

    public String getName() { return name; }

    public List<PokemonProperties> getPokemon() { return pokemon; }
}
