// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent.
package net.neoforged.neoforge.event.entity.player;

public class PlayerWakeUpEvent {
}
