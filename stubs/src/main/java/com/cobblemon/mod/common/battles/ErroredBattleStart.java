// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.ErroredBattleStart.
package com.cobblemon.mod.common.battles;

public class ErroredBattleStart extends BattleStartResult {}
