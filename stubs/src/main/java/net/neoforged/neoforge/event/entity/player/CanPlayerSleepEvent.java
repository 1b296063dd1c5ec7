// Stand-in for NeoForge / FML (plain host stand-in): net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class CanPlayerSleepEvent extends Event {
    private final ServerPlayer player;
    private final Player.BedSleepingProblem problem;

    /**
     * Ignores pos and fixes the problem; NeoForge's event has getPos and setProblem.
     */
    public CanPlayerSleepEvent(ServerPlayer player, BlockPos pos, Player.BedSleepingProblem problem) {
        this.player = player;
        this.problem = problem;
    }

    public ServerPlayer getEntity() { return player; }

    /** Null when the player may sleep. */
    public Player.BedSleepingProblem getProblem() { return problem; }
}
