// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent.
package net.neoforged.neoforge.event.entity.player;

public class CanPlayerSleepEvent {
}
