// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BattleStartResult.
package com.cobblemon.mod.common.battles;

public abstract class BattleStartResult {}
