// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.level.ChunkEvent.
package net.neoforged.neoforge.event.level;

public class ChunkEvent {
}
