// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.ActiveBattlePokemon.
package com.cobblemon.mod.common.battles;

public class ActiveBattlePokemon {
}
