package com.talvozo.nuzlocke;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.TalvoZo;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Nuzlocke "Defeated Catch": a defeated wild Pokémon is held at 1 HP for a short catch window instead of
 * being healed to full.
 *
 * <ul>
 *   <li>{@link #beginWindow} pins the wild Pokémon's entity at 1 HP, freezes it asleep and marks a
 *       persistent {@code defeatedUntil} window.</li>
 *   <li>While marked, it's exempt from despawn ({@link #protectsFromDiscard}) and from stepping into
 *       another battle ({@code BATTLE_STARTED_PRE} cancel).</li>
 *   <li>A failed throw cuts the remaining window down to a brief linger; a capture clears the mark.</li>
 *   <li>If the window lapses, the Pokémon is removed and its wild encounter fails.</li>
 * </ul>
 */
public final class DefeatedCatch {

    /**
     * Persistent-data key holding the absolute game time at which the window ends. Its mere
     * presence marks the Pokémon as defeated: isDefeated and protectsFromDiscard check only that
     * the key exists, not whether the time has passed.
     */
    public static final String UNTIL_KEY = "cobblemon_routes_defeatedUntil";
    /** Ticks a defeated Pokémon lingers at most after a failed throw. */
    private static final int FAIL_LINGER_TICKS = 90;

    /**
     * Keyed by Pokémon UUID. ConcurrentHashMap lets onTick remove entries while iterating entrySet
     * without a ConcurrentModificationException.
     */
    private static final Map<UUID, Window> windows = new ConcurrentHashMap<>();
    private static int tick = 0;

    private DefeatedCatch() {
    }

    public static void register() {
        // Drops entity references from the stopped server. Windows are rebuilt from UNTIL_KEY when
        // entities load again.
        LifecycleEvent.SERVER_STOPPED.register(s -> windows.clear());
        TickEvent.SERVER_POST.register(DefeatedCatch::onTick);

        // Re-track a marked entity's window when it loads again.
        CobblemonEvents.POKEMON_ENTITY_LOAD.subscribe(Priority.NORMAL, e -> {
            PokemonEntity entity = e.getPokemonEntity();
            Pokemon pokemon = entity.getPokemon();
            if (pokemon.getPersistentData().contains(UNTIL_KEY)) {
                // The stored expiry is absolute world time, so a reloaded window resumes where it
                // was. If that time has already passed, the next tick check expires it.
                windows.put(pokemon.getUuid(), new Window(entity, pokemon.getPersistentData().getLong(UNTIL_KEY)));
            }
        });

        // A failed throw on the defeated mon shortens its window to a brief linger.
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(Priority.LOW, e -> {
            Window w = windows.get(e.getPokemonEntity().getPokemon().getUuid());
            if (w == null) return;
            if (!e.getCaptureResult().isSuccessfulCapture()) {
                // For example, with expiry 1000 and a throw at 800, linger is 890 and expiry
                // becomes 890. At 950 linger is 1040, so expiry stays 1000. A failed throw never
                // extends the window.
                long linger = e.getPokemonEntity().level().getGameTime() + FAIL_LINGER_TICKS;
                w.expiry = Math.min(w.expiry, linger);
                // Persisted so that an unload and reload keeps the shortened window.
                e.getPokemonEntity().getPokemon().getPersistentData().putLong(UNTIL_KEY, w.expiry);
            }
        });

        // Captured: the Pokémon is yours — drop the marker and forget the window.
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, e -> {
            if (e.getPokemon().getPersistentData().contains(UNTIL_KEY)) {
                e.getPokemon().getPersistentData().remove(UNTIL_KEY);
                // Signals that persistent data changed after removing the key.
                e.getPokemon().onChange(null);
            }
            // Removed even without the key, so no stale window remains for a captured UUID.
            windows.remove(e.getPokemon().getUuid());
        });

        // Can't start a battle with a defeated (in-window) wild Pokémon on the field.
        CobblemonEvents.BATTLE_STARTED_PRE.subscribe(Priority.NORMAL, e -> {
            // Every actor's Pokémon is checked, so a marked Pokémon on either side blocks the
            // battle.
            if (involvesDefeatedWild(e.getBattle())) {
                e.cancel();
            }
        });

        TalvoZo.LOGGER.info("[Cobblemon Routes] Defeated Catch registered.");
    }

    /**
     * Arms the {@code defeatedUntil} window in place of the heal-all-to-full: the mon is set to 1 HP, stamped
     * into its persistent data, and its wild entity is frozen / sleeping so it can be thrown at. Returns
     * false — leaving it to the caller's normal heal path — if the rule is off or its entity isn't loaded.
     */
    static boolean beginWindow(MinecraftServer server, Pokemon pokemon) {
        if (!NuzlockeManager.effectiveRules().defeatedCatch()) return false;
        PokemonEntity entity = pokemon.getEntity();
        if (entity == null || entity.isRemoved() || !(entity.level() instanceof ServerLevel world)) return false;

        // Both the Pokémon's stored health and the entity's health are pinned; setting only one
        // would leave them out of step.
        pokemon.setCurrentHealth(1); // clamp the wild mon at 1 HP, don't heal it to full
        entity.setHealth(1f);
        entity.setNoAi(true);
        entity.setSilent(true);
        entity.getNavigation().stop();
        // Pose recalculation must be off first, or it would overwrite the forced SLEEP pose.
        entity.setEnablePoseTypeRecalculation(false);
        entity.getEntityData().set(PokemonEntity.getPOSE_TYPE(), PoseType.SLEEP);

        int seconds = NuzlockeManager.effectiveRules().defeatedCatchSeconds();
        // Clamped to at least 5 seconds at 20 ticks per second, using a long multiply. For
        // example, 30 s gives 600 ticks and 0 s gives 100 ticks.
        long expiry = world.getGameTime() + Math.max(5, seconds) * 20L;
        pokemon.getPersistentData().putLong(UNTIL_KEY, expiry);
        windows.put(pokemon.getUuid(), new Window(entity, expiry));

        world.sendParticles(ParticleTypes.LARGE_SMOKE, entity.getX(), entity.getY(0.5), entity.getZ(), 12, 0.4, 0.4, 0.4, 0.02);
        Component notice = Component.translatable("message.cobblemon_routes.defeated_catch.window",
                        pokemon.getSpecies().getTranslatedName(), Math.max(5, seconds))
                .withStyle(ChatFormatting.YELLOW);
        // Squared distance avoids a square root; this reaches players within 48 blocks. The true
        // flag shows the notice in the action bar.
        for (ServerPlayer player : world.getPlayers(p -> p.distanceToSqr(entity) < 48 * 48)) {
            player.displayClientMessage(notice, true);
        }
        return true;
    }

    /* ---------- tick: keep frozen, expire, clean stale ---------- */

    private static void onTick(MinecraftServer server) {
        // Runs once every 20 ticks, so expiry is detected up to 19 ticks late. A 90-tick linger
        // therefore ends 90 to 109 ticks after the throw.
        if (++tick % 20 != 0 || windows.isEmpty()) return;
        for (Map.Entry<UUID, Window> entry : windows.entrySet()) {
            Window w = entry.getValue();
            PokemonEntity entity = w.entity;
            if (entity.isRemoved()) {
                // A chunk/player unload just drops the window; any other removal fails the encounter.
                Entity.RemovalReason reason = entity.getRemovalReason();
                // The key stays in persistent data, so POKEMON_ENTITY_LOAD re-tracks the window
                // when the entity returns.
                if (reason == Entity.RemovalReason.UNLOADED_TO_CHUNK || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER) {
                    windows.remove(entry.getKey());
                    continue;
                }
                windows.remove(entry.getKey());
                NuzlockeManager.failWildEncounter(entry.getKey());
                continue;
            }
            // Only entities from a ServerLevel are ever tracked (see beginWindow), so the cast
            // holds.
            ServerLevel world = (ServerLevel) entity.level();
            if (world.getGameTime() >= w.expiry) {
                // Window lapsed — the catch attempt is over: remove the mon and fail its encounter.
                world.sendParticles(ParticleTypes.CLOUD, entity.getX(), entity.getY(0.5), entity.getZ(), 16, 0.4, 0.5, 0.4, 0.04);
                world.playSound(null, entity.blockPosition(), SoundEvents.GENERIC_EXTINGUISH_FIRE, SoundSource.NEUTRAL, 0.8f, 1.2f);
                // The key is removed before discard, so protectsFromDiscard is false for this
                // entity during its removal.
                discardDefeated(entity);
                windows.remove(entry.getKey());
                NuzlockeManager.failWildEncounter(entry.getKey());
                continue;
            }
            // Keep it frozen in its sleep pose while the window runs.
            freeze(entity);
            world.sendParticles(ParticleTypes.SMOKE, entity.getX(), entity.getY(0.6), entity.getZ(), 3, 0.3, 0.2, 0.3, 0.01);
        }
    }

    /* ---------- queries ---------- */

    public static boolean isDefeated(Pokemon pokemon) {
        return pokemon.getPersistentData().contains(UNTIL_KEY);
    }

    public static boolean protectsFromDiscard(PokemonEntity entity) {
        return entity.getPokemon().getPersistentData().contains(UNTIL_KEY);
    }

    /** Removes a defeated mon's NBT mark before discarding its entity. */
    private static void discardDefeated(PokemonEntity entity) {
        entity.getPokemon().getPersistentData().remove(UNTIL_KEY);
        entity.discard();
    }

    private static boolean involvesDefeatedWild(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            for (BattlePokemon bp : actor.getPokemonList()) {
                Pokemon p = bp.getEffectedPokemon();
                if (p != null && isDefeated(p)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void freeze(PokemonEntity entity) {
        // Re-applied each second in case something cleared it during the window.
        if (!entity.isNoAi()) {
            entity.setNoAi(true);
        }
        entity.getNavigation().stop();
        entity.setDeltaMovement(Vec3.ZERO);
        entity.hurtMarked = true; // push the forced-still motion to clients
        // Pin the sleep pose if it was changed.
        if (entity.getEntityData().get(PokemonEntity.getPOSE_TYPE()) != PoseType.SLEEP) {
            entity.setEnablePoseTypeRecalculation(false);
            entity.getEntityData().set(PokemonEntity.getPOSE_TYPE(), PoseType.SLEEP);
        }
    }

    /**
     * Holds the live entity so removal state and reason can be read. Expiry is mutable so a failed
     * throw can shorten it.
     */
    private static final class Window {
        final PokemonEntity entity;
        long expiry;

        Window(PokemonEntity entity, long expiry) {
            this.entity = entity;
            this.expiry = expiry;
        }
    }
}
