// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.config.starter.StarterCategory.
package com.cobblemon.mod.common.config.starter;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import java.util.List;

public record StarterCategory(String getName, String getDisplayName, List<PokemonProperties> getPokemon) {}
