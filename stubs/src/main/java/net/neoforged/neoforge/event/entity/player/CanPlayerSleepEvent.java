// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.Event;

public class CanPlayerSleepEvent extends Event {
    private final ServerPlayer player;

    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos) { this.player = player; }

    public ServerPlayer getEntity() { return player; }
}
