// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.pokemon.BattlePokemon.
package com.cobblemon.mod.common.battles.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;

public record BattlePokemon(Pokemon getEffectedPokemon) {
    public PokemonEntity getEntity() { return getEffectedPokemon.getEntity(); }
}
