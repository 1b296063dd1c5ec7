// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.battles.model.actor.BattleActor.
package com.cobblemon.mod.common.api.battles.model.actor;

public class BattleActor {
}
