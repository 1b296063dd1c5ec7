// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BattleBuilder.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

public final class BattleBuilder {
    public static final BattleBuilder INSTANCE = new BattleBuilder();

    private BattleBuilder() {}

    // The player's conscious party against a wild Pokémon entity; an error when that party is
    // empty or a BATTLE_STARTED_PRE subscriber cancels.
    public BattleStartResult pve(ServerPlayer player, PokemonEntity wild) {
        List<BattlePokemon> team = new ArrayList<>();
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (!p.isFainted()) team.add(new BattlePokemon(p));
        }
        PokemonBattle battle = team.isEmpty() ? null : BattleRegistry.startBattle(List.of(new PlayerBattleActor(player, team),
                new BattleActor(ActorType.WILD, List.of(new BattlePokemon(wild.getPokemon())))));
        return battle == null ? new ErroredBattleStart() : new SuccessfulBattleStart(battle);
    }
}
