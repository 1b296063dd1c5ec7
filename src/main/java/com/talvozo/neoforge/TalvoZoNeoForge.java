/*
 * NeoForge entry point for the mod id cobblemon_routes: the constructor runs the shared
 * initialisation, then the client initialisation only on a physical client.
 */
package com.talvozo.neoforge;

import com.talvozo.TalvoZo;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLEnvironment;

@Mod("cobblemon_routes")
public final class TalvoZoNeoForge {

    public TalvoZoNeoForge(IEventBus modBus) {
        TalvoZo.init();

        if (FMLEnvironment.dist == Dist.CLIENT) {
            TalvoZoNeoForgeClient.init(modBus);
        }
    }
}
