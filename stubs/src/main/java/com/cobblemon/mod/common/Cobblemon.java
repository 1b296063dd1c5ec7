// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.Cobblemon.
package com.cobblemon.mod.common;

import com.cobblemon.mod.common.api.storage.PokemonStoreManager;
import com.cobblemon.mod.common.starter.CobblemonStarterHandler;

public final class Cobblemon {
    public static final Cobblemon INSTANCE = new Cobblemon();
    private final PokemonStoreManager storage = new PokemonStoreManager();
    private CobblemonStarterHandler starterHandler = new CobblemonStarterHandler();

    private Cobblemon() {}

    public PokemonStoreManager getStorage() { return storage; }

    public CobblemonStarterHandler getStarterHandler() { return starterHandler; }

    public void setStarterHandler(CobblemonStarterHandler starterHandler) { this.starterHandler = starterHandler; }
}
