// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.SuccessfulBattleStart.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;

public class SuccessfulBattleStart extends BattleStartResult {
    private final PokemonBattle battle;

    public SuccessfulBattleStart(PokemonBattle battle) { this.battle = battle; }

    public PokemonBattle getBattle() { return battle; }
}
