// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.battles.BattleRegistry.
package com.cobblemon.mod.common.battles;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public final class BattleRegistry {
    public static final BattleRegistry INSTANCE = new BattleRegistry();
    private static final Map<UUID, PokemonBattle> battles = new LinkedHashMap<>();

    private BattleRegistry() {}

    // Null when a BATTLE_STARTED_PRE subscriber cancels.
    public static PokemonBattle startBattle(List<BattleActor> actors) {
        PokemonBattle battle = new PokemonBattle(actors);
        if (CobblemonEvents.BATTLE_STARTED_PRE.post(new CobblemonEvents.BattleEvent(battle)).isCanceled()) return null;
        battles.put(battle.getBattleId(), battle);
        markEntities(battle, battle.getBattleId());
        CobblemonEvents.BATTLE_STARTED_POST.post(new CobblemonEvents.BattleEvent(battle));
        return battle;
    }

    // The host posts BATTLE_VICTORY / BATTLE_FLED itself, then closes the battle.
    public static void closeBattle(PokemonBattle battle) {
        battles.remove(battle.getBattleId());
        markEntities(battle, null);
    }

    private static void markEntities(PokemonBattle battle, UUID id) {
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon bp : actor.getPokemonList()) {
                PokemonEntity entity = bp.getEntity();
                if (entity != null) entity.battleId = id;
            }
        }
    }

    public static PokemonBattle getBattle(UUID battleId) { return battles.get(battleId); }

    public static PokemonBattle getBattleByParticipatingPlayer(ServerPlayer player) {
        for (PokemonBattle battle : battles.values()) {
            for (ServerPlayer p : battle.getPlayers()) {
                if (p.getUUID().equals(player.getUUID())) return battle;
            }
        }
        return null;
    }
}
