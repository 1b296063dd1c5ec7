// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.runner.ShowdownService.
package com.cobblemon.mod.common.battles.runner;

import com.cobblemon.mod.common.battles.BattleRegistry;
import java.util.UUID;

// No Showdown process: a write to a battle that is no longer registered throws, as a dead one would.
public class ShowdownService {
    public static ShowdownService service = new ShowdownService();

    public void send(UUID battleId, String[] messages) {
        if (BattleRegistry.getBattle(battleId) == null) throw new IllegalStateException("No running battle " + battleId);
    }
}
