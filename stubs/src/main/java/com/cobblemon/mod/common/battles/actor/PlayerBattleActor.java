// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.actor.PlayerBattleActor.
package com.cobblemon.mod.common.battles.actor;

public class PlayerBattleActor {
}
