// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.party.PlayerPartyStore.
package com.cobblemon.mod.common.api.storage.party;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import java.util.UUID;

public class PlayerPartyStore extends PokemonStore {
    public PlayerPartyStore(UUID uuid) { super(uuid, 6); }
}
