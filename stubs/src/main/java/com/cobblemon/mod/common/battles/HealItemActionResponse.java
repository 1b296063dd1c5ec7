// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.HealItemActionResponse.
package com.cobblemon.mod.common.battles;

public class HealItemActionResponse {
    // Plain: every action is valid (the project gates this by mixin).
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return true;
    }
}
