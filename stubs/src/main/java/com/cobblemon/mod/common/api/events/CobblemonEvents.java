// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.CobblemonEvents.
package com.cobblemon.mod.common.api.events;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.reactive.EventObservable;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

// The host posts these; the stand-in itself posts BATTLE_STARTED_*, POKEMON_FAINTED, POKEMON_HEALED
// and the EXPERIENCE_GAINED pair from the code paths that raise them.
public final class CobblemonEvents {
    public static final EventObservable<BattleEvent> BATTLE_STARTED_PRE = new EventObservable<>();
    /**
     * Post shares the cancelable pre-start class here, while Cobblemon gives the post-start event
     * its own type that cannot be canceled.
     */
    public static final EventObservable<BattleEvent> BATTLE_STARTED_POST = new EventObservable<>();
    public static final EventObservable<BattleVictory> BATTLE_VICTORY = new EventObservable<>();
    public static final EventObservable<BattleFledEvent> BATTLE_FLED = new EventObservable<>();
    public static final EventObservable<ThrownPokeballHitEvent> THROWN_POKEBALL_HIT = new EventObservable<>();
    public static final EventObservable<PokeBallCaptureCalculatedEvent> POKE_BALL_CAPTURE_CALCULATED = new EventObservable<>();
    public static final EventObservable<PokemonCapturedEvent> POKEMON_CAPTURED = new EventObservable<>();
    public static final EventObservable<PokemonFaintedEvent> POKEMON_FAINTED = new EventObservable<>();
    public static final EventObservable<PokemonHealedEvent> POKEMON_HEALED = new EventObservable<>();
    public static final EventObservable<PokemonEvent> POKEMON_SENT_PRE = new EventObservable<>();
    public static final EventObservable<TradePre> TRADE_EVENT_PRE = new EventObservable<>();
    public static final EventObservable<PokemonEvent> EXPERIENCE_CANDY_USE_PRE = new EventObservable<>();
    public static final EventObservable<PokemonEvent> STARTER_CHOSEN = new EventObservable<>();
    public static final EventObservable<PokemonEvent> HATCH_EGG_POST = new EventObservable<>();
    public static final EventObservable<ExperienceEvent> EXPERIENCE_GAINED_EVENT_PRE = new EventObservable<>();
    public static final EventObservable<ExperienceEvent> EXPERIENCE_GAINED_EVENT_POST = new EventObservable<>();
    public static final EventObservable<EntityLoad> POKEMON_ENTITY_LOAD = new EventObservable<>();
    public static final EventObservable<Gained> POKEMON_GAINED = new EventObservable<>();

    private CobblemonEvents() {}

    public static class BattleEvent extends Cancelable {
        private final PokemonBattle battle;
        public BattleEvent(PokemonBattle battle) { this.battle = battle; }
        public PokemonBattle getBattle() { return battle; }
    }

    /**
     * Holds only winners and losers, unlike Cobblemon's victory event, which also carries the
     * battle and whether it ended in a wild capture.
     */
    public record BattleVictory(List<BattleActor> getWinners, List<BattleActor> getLosers) {}

    // Sent out, candy use, starter chosen, egg hatched (player may be null where none is involved).
    public static class PokemonEvent extends Cancelable {
        private final ServerPlayer player;
        private final Pokemon pokemon;
        public PokemonEvent(ServerPlayer player, Pokemon pokemon) { this.player = player; this.pokemon = pokemon; }
        public ServerPlayer getPlayer() { return player; }
        public Pokemon getPokemon() { return pokemon; }
    }

    /**
     * Carries only the two Pokémon; Cobblemon's pre-trade event also names both trading
     * participants.
     */
    public static class TradePre extends Cancelable {
        private final Pokemon a, b;
        public TradePre(Pokemon a, Pokemon b) { this.a = a; this.b = b; }
        public Pokemon getTradeParticipant1Pokemon() { return a; }
        public Pokemon getTradeParticipant2Pokemon() { return b; }
    }

    public static class ExperienceEvent extends Cancelable {
        private final Pokemon pokemon;
        private final ExperienceSource source;
        private int experience;
        public ExperienceEvent(Pokemon pokemon, ExperienceSource source, int experience) {
            this.pokemon = pokemon; this.source = source; this.experience = experience;
        }
        public Pokemon getPokemon() { return pokemon; }
        public ExperienceSource getSource() { return source; }
        public int getExperience() { return experience; }
        public void setExperience(int experience) { this.experience = experience; }
    }

    public record EntityLoad(PokemonEntity getPokemonEntity) {}

    public record Gained(UUID getPlayerId, Pokemon getPokemon) {}
}
