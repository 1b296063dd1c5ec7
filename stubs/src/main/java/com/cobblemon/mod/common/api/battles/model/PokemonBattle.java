// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.battles.model.PokemonBattle.
package com.cobblemon.mod.common.api.battles.model;

import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PokemonBattle {
    private final UUID battleId = UUID.randomUUID();
    private final List<BattleActor> actors;

    /**
     * Built from one flat list of actors here, unlike Cobblemon, whose battle is built from a
     * format and two sides.
     */
    public PokemonBattle(List<BattleActor> actors) { this.actors = actors; }

    public UUID getBattleId() { return battleId; }

    public List<BattleActor> getActors() { return actors; }

    public List<ServerPlayer> getPlayers() {
        return actors.stream().filter(a -> a instanceof PlayerBattleActor)
                .map(a -> ((PlayerBattleActor) a).getEntity()).toList();
    }

    public boolean isPvW() {
        return actors.stream().anyMatch(a -> a.getType() == ActorType.PLAYER)
                && actors.stream().anyMatch(a -> a.getType() == ActorType.WILD);
    }

    public void writeShowdownAction(String... messages) {
        ShowdownService.service.send(battleId, messages);
    }
}
