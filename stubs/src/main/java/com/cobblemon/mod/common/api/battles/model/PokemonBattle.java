// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.battles.model.PokemonBattle.
package com.cobblemon.mod.common.api.battles.model;

public class PokemonBattle {
}
