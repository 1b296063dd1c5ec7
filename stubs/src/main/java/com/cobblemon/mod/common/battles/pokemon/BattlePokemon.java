// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.pokemon.BattlePokemon.
package com.cobblemon.mod.common.battles.pokemon;

public class BattlePokemon {
}
