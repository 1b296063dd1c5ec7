// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.pokemon.PokemonProperties.
package com.cobblemon.mod.common.api.pokemon;

public class PokemonProperties {
}
