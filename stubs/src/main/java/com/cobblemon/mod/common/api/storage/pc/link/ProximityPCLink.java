// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.link.ProximityPCLink.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.UUID;

// A link opened at a PC block.
public class ProximityPCLink extends PCLink {
    public ProximityPCLink(PCStore pc, UUID playerID) { super(pc, playerID); }
}
