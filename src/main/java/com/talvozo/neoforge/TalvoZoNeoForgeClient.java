/*
 * Called by the NeoForge entry only on a physical client; it forwards to the shared client setup.
 */
package com.talvozo.neoforge;

import com.talvozo.client.TalvoZoClient;

import net.neoforged.bus.api.IEventBus;

final class TalvoZoNeoForgeClient {

    private TalvoZoNeoForgeClient() {}

    static void init(IEventBus modBus) {
        TalvoZoClient.initClient();
    }
}
