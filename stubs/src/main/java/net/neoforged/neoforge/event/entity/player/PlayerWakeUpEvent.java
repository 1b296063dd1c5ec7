// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class PlayerWakeUpEvent extends Event {
    private final Player player;

    /**
     * Lacks NeoForge's wakeImmediately and updateLevel flags.
     */
    public PlayerWakeUpEvent(Player player) { this.player = player; }

    public Player getEntity() { return player; }
}
