// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager.
package com.cobblemon.mod.common.api.storage.pc.link;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import kotlin.jvm.functions.Function1;
import net.minecraft.server.level.ServerPlayer;

// One open PC link per player; a link registered here is what lets the player reach that PC.
public final class PCLinkManager {
    public static final PCLinkManager INSTANCE = new PCLinkManager();
    private final Map<UUID, PCLink> links = new HashMap<>();

    private PCLinkManager() {}

    public void addLink(PCLink link) { links.put(link.getPlayerID(), link); }

    // A remote link (e.g. a PC opened from the menu); the condition is not re-checked here.
    public void addLink(UUID playerID, PCStore pc, Function1<ServerPlayer, Boolean> condition) {
        links.put(playerID, new PCLink(pc, playerID));
    }

    public PCLink getLink(UUID playerID) { return links.get(playerID); }
}
