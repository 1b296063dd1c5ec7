package com.talvozo.battle;

import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Species;
import com.talvozo.TalvoZo;
import com.talvozo.nuzlocke.NuzlockeManager;

import dev.architectury.event.EventResult;
import dev.architectury.event.events.common.EntityEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Optional "aggressive Pokémon" mode, behind the {@code aggressive_pokemon_challenge} rule.
 * When enabled, a wild (ownerless) {@link PokemonEntity} that hurts a player starts a battle
 * with that player instead of dealing the hit.
 *
 * <p>Only {@link #AGGRESSIVE_SPECIES_PERCENT} percent of species are aggressive. The choice is
 * per species, not per spawn — {@code showdownId().hashCode() mod 100 < PERCENT} — so it is
 * deterministic for a given species.
 */
public final class AggressiveChallenge {

    /** Percentage (0–100) of species that aggressively challenge. */
    private static final int AGGRESSIVE_SPECIES_PERCENT = 20;

    private AggressiveChallenge() {}

    public static void register() {
        EntityEvent.LIVING_HURT.register(AggressiveChallenge::onHurt);
        TalvoZo.LOGGER.info("[Cobblemon Routes] Aggressive-Pokémon challenge registered.");
    }

    private static EventResult onHurt(LivingEntity entity, DamageSource source, float amount) {
        // Only players are challenged; any other hurt entity takes the hit normally.
        if (!(entity instanceof ServerPlayer player)) return EventResult.pass();
        if (!NuzlockeManager.effectiveRules().bool("aggressive_pokemon_challenge")) return EventResult.pass();
        // The attacker is the causing entity. It is null for environmental damage, so the
        // instanceof test also drops those hits.
        if (!(source.getEntity() instanceof PokemonEntity wild)) return EventResult.pass();
        // Only ownerless Pokémon that aren't already battling.
        if (wild.getPokemon().getOwnerUUID() != null || wild.isBattling()) return EventResult.pass();
        if (player.isSpectator() || player.isCreative()) return EventResult.pass();
        // Don't pile a second battle on someone already in one.
        if (BattleRegistry.INSTANCE.getBattleByParticipatingPlayer(player) != null) return EventResult.pass();
        // Only a configured percentage of species challenge.
        if (!isAggressiveSpecies(wild.getPokemon().getSpecies())) return EventResult.pass();

        try {
            // If starting the battle throws or returns an error, the hit goes through unchanged.
            // The hit is cancelled only after a battle has started.
            if (!(BattleBuilder.INSTANCE.pve(player, wild) instanceof SuccessfulBattleStart)) return EventResult.pass();
        } catch (Throwable t) {
            // Never let a failed battle start break the hit.
            TalvoZo.LOGGER.debug("[Cobblemon Routes] Aggressive challenge could not start a battle: {}",
                    t.toString());
            return EventResult.pass();
        }
        return EventResult.interruptFalse(); // cancel this hit
    }

    /**
     * Whether a species is in the aggressive percentage, by a stable per-species hash of
     * {@link Species#showdownId()}. Species with no showdown id never roll aggressive.
     */
    private static boolean isAggressiveSpecies(Species species) {
        if (species == null) return false;
        String id = species.showdownId();
        if (id == null || id.isBlank()) return false;
        // floorMod keeps negative hash codes in 0..99. Example: a hash of -7 gives 93, so the
        // species is not aggressive. Plain % would give -7, which is below 20 and would count.
        return Math.floorMod(id.hashCode(), 100) < AGGRESSIVE_SPECIES_PERCENT;
    }
}
