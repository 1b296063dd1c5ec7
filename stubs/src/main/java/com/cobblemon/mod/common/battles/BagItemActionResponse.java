// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BagItemActionResponse.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.item.battle.BagItem;

public class BagItemActionResponse {
    private final BagItem bagItem;

    public BagItemActionResponse(BagItem bagItem) { this.bagItem = bagItem; }

    public BagItem getBagItem() { return bagItem; }

    // Plain: every action is valid (the project gates this by mixin).
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return true;
    }
}
