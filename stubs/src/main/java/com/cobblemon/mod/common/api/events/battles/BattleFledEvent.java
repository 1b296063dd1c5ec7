// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.battles.BattleFledEvent.
package com.cobblemon.mod.common.api.events.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

public record BattleFledEvent(PokemonBattle getBattle, PlayerBattleActor getPlayer) {}
