// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.entity.pokemon.PokemonEntity.
package com.cobblemon.mod.common.entity.pokemon;

public class PokemonEntity {
}
