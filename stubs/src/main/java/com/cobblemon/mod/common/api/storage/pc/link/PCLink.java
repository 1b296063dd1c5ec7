// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.link.PCLink.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.UUID;

public class PCLink {
    private final PCStore pc;
    private final UUID playerID;

    public PCLink(PCStore pc, UUID playerID) {
        this.pc = pc;
        this.playerID = playerID;
    }


    public UUID getPlayerID() { return playerID; }
}
