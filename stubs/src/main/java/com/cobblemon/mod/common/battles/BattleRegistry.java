// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BattleRegistry.
package com.cobblemon.mod.common.battles;

public class BattleRegistry {
}
