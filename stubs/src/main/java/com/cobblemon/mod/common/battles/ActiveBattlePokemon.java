// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.ActiveBattlePokemon.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;

public record ActiveBattlePokemon(BattleActor getActor) {}
