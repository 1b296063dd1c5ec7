// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BattleBuilder.
package com.cobblemon.mod.common.battles;

public class BattleBuilder {
}
