// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.MoveActionResponse.
package com.cobblemon.mod.common.battles;

public class MoveActionResponse {
    private final String moveName, gimmickID;

    public MoveActionResponse(String moveName, String gimmickID) {
        this.moveName = moveName;
        this.gimmickID = gimmickID;
    }

    public String getMoveName() { return moveName; }

    public String getGimmickID() { return gimmickID; }

    // Plain: every action is valid (the project gates this by mixin).
    public boolean isValid(ActiveBattlePokemon activeBattlePokemon, ShowdownMoveset showdownMoveSet, boolean forceSwitch) {
        return true;
    }
}
