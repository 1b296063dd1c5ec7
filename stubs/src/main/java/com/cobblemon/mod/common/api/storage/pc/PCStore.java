// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.storage.pc.PCStore.
package com.cobblemon.mod.common.api.storage.pc;

import com.cobblemon.mod.common.api.storage.PokemonStore;
import java.util.UUID;

// 30 boxes of 30.
public class PCStore extends PokemonStore {
    public PCStore(UUID uuid) { super(uuid, 900); }
}
