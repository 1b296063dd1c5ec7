// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.PokemonStoreManager.
package com.cobblemon.mod.common.api.storage;

import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerPlayer;

// Stores live in memory for the whole run, online or not.
public class PokemonStoreManager {
    private final Map<UUID, PlayerPartyStore> parties = new HashMap<>();
    private final Map<UUID, PCStore> pcs = new HashMap<>();

    /**
     * The access argument is ignored in this stub, which keeps every store in memory; the host's
     * manager uses it when it loads a stored party.
     */
    public PlayerPartyStore getParty(UUID uuid, RegistryAccess access) {
        return parties.computeIfAbsent(uuid, PlayerPartyStore::new);
    }

    public PCStore getPC(UUID uuid, RegistryAccess access) { return pcs.computeIfAbsent(uuid, PCStore::new); }

    public PlayerPartyStore getParty(ServerPlayer player) {
        PlayerPartyStore s = getParty(player.getUUID(), null);
        s.player = player;
        return s;
    }

    public PCStore getPC(ServerPlayer player) {
        PCStore s = getPC(player.getUUID(), null);
        s.player = player;
        return s;
    }
}
