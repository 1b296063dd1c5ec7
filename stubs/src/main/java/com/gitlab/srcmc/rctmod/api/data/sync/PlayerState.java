// Stand-in for RCT (plain stand-in): com.gitlab.srcmc.rctmod.api.data.sync.PlayerState.
package com.gitlab.srcmc.rctmod.api.data.sync;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.player.Player;

public final class PlayerState {
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();
    /** Set by the host or a test; RCT's progression that raises it is not modelled. */
    public int levelCap = 100;

    public static PlayerState get(Player player) {
        return STATES.computeIfAbsent(player.getUUID(), id -> new PlayerState());
    }

    public int getLevelCap() { return levelCap; }
}
