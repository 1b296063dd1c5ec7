package com.talvozo.route;

import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.talvozo.TalvoZo;
import com.talvozo.nuzlocke.NuzlockeManager;
import com.talvozo.nuzlocke.NuzlockeRules;

import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.Vec3;

/**
 * Trainers standing along the routes that engage players on sight, gated by
 * the {@code route_trainers} rule.
 *
 * Trainers are placed every density-spacing blocks along the straight spine
 * between the two ends of a route segment, with a small deterministic sideways
 * jitter so they don't stand in a line; at most 48 per route.
 *
 * A trainer that sees a player within the line-of-sight range challenges them,
 * optionally after a delay (angry villager + sound) that gives the player a
 * beat to evade. Nearby trainers can also hold cosmetic skirmishes with each
 * other.
 */
public final class RouteTrainers {

    /**
     * 1200 ticks, which is one minute at 20 ticks per second. It is measured against overworld
     * game time, not the sweep counter.
     */
    private static final int ENGAGE_COOLDOWN_TICKS = 20 * 60; // per trainer+player, after an engagement
    /**
     * Keyed "trainerUuid|playerUuid" and holding the game tick before which that trainer may not
     * engage that player again.
     */
    private static final Map<String, Long> cooldowns = new ConcurrentHashMap<>();
    /** Trainer+player keys that have been “locked” on and are waiting for the grace delay to elapse. */
    private static final Map<String, Long> pendingChallenges = new ConcurrentHashMap<>();

    // Trainer-vs-trainer skirmishes along the route.
    /** How long a single duel runs once it starts, in ticks. ~15s. */
    private static final int DUEL_TICKS = 20 * 15;
    /** How long before the same pair may duel again, in ticks. */
    private static final int DUEL_COOLDOWN_TICKS = 20 * 60 * 5;
    /** Maximum distance between the two trainers for hit sparks to fire. */
    private static final int DUEL_SPARK_DISTANCE = 16;
    /** Visual stand-off distance the trainers close to once the duel starts. */
    private static final int DUEL_STANDOFF_MAX = 15;
    /** Ticks between sparks/swings, and the fade-out of the Pokémon after a duel. ~1.5s. */
    private static final int DUEL_FADE_TICKS = 30;

    /**
     * Active duels: {pairKey → {expireAtTick, nextSwingTick}}. One entry per
     * pair (ordered by trainer-uuid string); the entry goes away once the duel
     * expires, OR when one of the trainers gets engaged with a player.
     */
    private static final Map<String, long[]> duels = new ConcurrentHashMap<>();
    /** Either-direction lookup: pair-key → cooldownExpireTick (so re-rolls are gated). */
    private static final Map<String, Long> duelCooldowns = new ConcurrentHashMap<>();

    /**
     * Cosmetic send-out: while a pair is in {@link #duels}, both trainers'
     * lead Pokémon are spawned in front of them and face off (cosmetic only —
     * no AI, not battleable). {@code pairKey → {aMonUuid, bMonUuid}}.
     */
    private static final Map<String, UUID[]> duelMons = new ConcurrentHashMap<>();
    /** Pokémon of finished duels lingering a beat before despawn so the faint animation plays. */
    private static final Map<String, FadingPair> fadingMons = new ConcurrentHashMap<>();
    /**
     * Both ids are queued even when the entity has already gone. The drain step tolerates missing
     * entities.
     */
    private record FadingPair(UUID winnerMon, UUID loserMon, long discardAt) {}

    /**
     * Sweep counter only. Every timer and cooldown uses overworld game time instead.
     */
    private static int tick;

    private RouteTrainers() {}

    public static void register() {
        // The maps are static, so without this a later world in the same process would inherit
        // stale cooldowns, duels and entity ids.
        LifecycleEvent.SERVER_STOPPED.register(server -> {
            cooldowns.clear();
            pendingChallenges.clear();
            duels.clear();
            duelCooldowns.clear();
            duelMons.clear();
            fadingMons.clear();
        });
        TickEvent.SERVER_POST.register(RouteTrainers::onTick);
        // Once a battle has ended, the owed trainer engagement of every player
        // who took part is resolved.
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, e -> {
            // Winners and losers are both cleared, so every player in the battle is released from
            // an owed engagement whatever the outcome.
            clearOwedFor(e.getWinners());
            clearOwedFor(e.getLosers());
        });
        TalvoZo.LOGGER.info("[Cobblemon Routes] Route trainers registered (entity id from config).");
    }

    /** Clears any outstanding engagement debt for each player in {@code actors}. */
    private static void clearOwedFor(List<BattleActor> actors) {
        for (BattleActor actor : actors) {
            if (!(actor instanceof PlayerBattleActor pba)) continue;
            // Actors with no live player entity or server are skipped.
            if (pba.getEntity() == null || pba.getEntity().getServer() == null) continue;
            ServerPlayer p = pba.getEntity();
            // Owed engagements are always stored in the overworld's RouteData, whatever dimension
            // the player is in.
            RouteData.get(p.getServer().overworld()).clearOwedEngagement(p.getUUID());
        }
    }

    /**
     * Returns null when the configured id doesn't parse or isn't registered. Every caller treats
     * null as "feature off".
     */
    private static EntityType<?> trainerType() {
        ResourceLocation id = ResourceLocation.tryParse(
                NuzlockeManager.effectiveRules().str("route_trainer_entity"));
        return id == null ? null : BuiltInRegistries.ENTITY_TYPE.containsKey(id) ? BuiltInRegistries.ENTITY_TYPE.get(id) : null;
    }

    /** Scatter route trainers along the segment just generated. */
    public static void spawnAlong(ServerLevel world, BlockPos from, BlockPos to, RouteData data) {
        if (!NuzlockeManager.effectiveRules().routeTrainers() || data.trainersSpawned(from, to)) return;
        EntityType<?> type = trainerType();
        if (type == null) return;
        // The segment is marked before placement, so it is populated at most once even if every
        // spot is skipped.
        data.markTrainersSpawned(from, to);

        double dx = to.getX() - from.getX();
        double dz = to.getZ() - from.getZ();
        double length = Math.sqrt(dx * dx + dz * dz);
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        int spacing = rules.routeTrainerDensityEnum().spacing;
        // Hard cap of 48 trainers per segment.
        int maxPerRoute = 48;

        int placed = 0;
        // Slots start one spacing in and stop 40 blocks short of the end. With length 200 and
        // spacing 40, trainers go at 40, 80 and 120. A zero-length segment runs no iterations, so
        // `t` never divides by zero.
        for (double dist = spacing; dist < length - 40 && placed < maxPerRoute; dist += spacing) {
            double t = dist / length;
            // Deterministic sideways jitter (-6..+6) so trainers form a scatter.
            int jitter = (int) Math.round((hash01(from, (int) dist) - 0.5) * 12);
            // (-dz, dx) / length is the unit perpendicular to the route. On a route running along
            // +X, all jitter lands on Z.
            int x = (int) Math.round(from.getX() + dx * t) + (int) Math.round(-dz / length * jitter);
            int z = (int) Math.round(from.getZ() + dz * t) + (int) Math.round(dx / length * jitter);
            int y = RoutePathfinder.groundY(world, x, z);
            BlockPos feet = new BlockPos(x, y, z);
            // A slot over fluid is skipped, not retried, so a wet route can end up with fewer
            // trainers.
            if (!world.getBlockState(feet).getFluidState().isEmpty()) continue;

            Entity trainer = type.spawn(world, feet.above(), MobSpawnType.MOB_SUMMONED);
            if (trainer == null) continue;
            // Without this the mob could despawn like any natural spawn.
            if (trainer instanceof Mob mob) mob.setPersistenceRequired();
            RctBridge.configureTrainer(trainer);
            placed++;
        }
        if (placed > 0) TalvoZo.LOGGER.info("[Cobblemon Routes] {} route trainer(s) placed along {} -> {}.",
                placed, from.toShortString(), to.toShortString());
    }

    /** Deterministic 0..1 jitter from a seed (so counts/positions are stable). */
    private static double hash01(BlockPos seed, int salt) {
        // Multiply, xor and shift mixing. The result depends only on the position and the salt.
        long h = seed.asLong() * 0x9E3779B97F4A7C15L ^ (salt * 0xC2B2AE3D27D4EB4FL);
        h ^= (h >>> 31); h *= 0xBF58476D1CE4E5B9L; h ^= (h >>> 29);
        // The top 53 bits scaled by 2^-53 give a double in [0,1).
        return (h >>> 11) * (1.0 / (1L << 53));
    }

    // -------- Approach engagement ----------------------------------------

    private static void onTick(MinecraftServer server) {
        if (++tick % 10 != 0) return; // sweep ~2x/sec
        if (!NuzlockeManager.effectiveRules().routeTrainers()) return;
        EntityType<?> type = trainerType();
        if (type == null) return;
        NuzlockeRules rules = NuzlockeManager.effectiveRules();
        // A configured range below 1 is raised to 1.
        int range = Math.max(1, rules.intVal("trainer_los_range"));
        // Overworld time gives one clock for players in every dimension.
        long now = server.overworld().getGameTime();

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel world = (ServerLevel) player.level();
            // Spectators, creative players and players already in a battle are never engaged. The
            // skirmish pass below still runs for them.
            if (!player.isSpectator() && !player.isCreative()
                    && BattleRegistry.getBattleByParticipatingPlayer(player) == null) {
                List<Entity> near = world.getEntities(player,
                        player.getBoundingBox().inflate(range),
                        e -> e.getType() == type && e.isAlive());
                for (Entity entity : near) {
                    // Each trainer in range runs its own engage check. Per-pair keys keep their
                    // cooldowns and delays separate.
                    engage(world, player, entity, now);
                }
                // A lock whose trainer is out of range was evaded during its grace: drop it.
                String suffix = "|" + player.getUUID();
                pendingChallenges.keySet().removeIf(key -> key.endsWith(suffix)
                        && near.stream().noneMatch(t -> key.equals(t.getUUID() + suffix)));
            }
            // Skirmish pass around every player, after the per-player
            // encounter sweep.
            if (rules.bool("route_trainer_skirmishes")) tickSkirmishes(world, player, type, now);
        }

        // Drain any knocked-out skirmish Pokémon past their fade timer. Done
        // outside the per-player loop so the lookup runs even after their
        // duel-end entry has been removed from `duels`.
        if (!fadingMons.isEmpty()) drainFadingMons(server, now);

        // Finally, mop up the live duel-mon set: entries whose duels have
        // ended would otherwise leak PokemonEntity refs if the trainers moved
        // out of every player's range.
        if (!duelMons.isEmpty()) sweepOrphanDuelMons(server, now);
    }

    /**
     * Per-player skirmish pass. Looks for trainer pairs near the player that
     * stand within 16 blocks of each other, see each other, aren't engaged
     * with a player and aren't already duelling; such a pair starts a duel.
     *
     * A "duel" stays alive for {@link #DUEL_TICKS}; during it both trainers
     * face each other and hit sparks fire every {@link #DUEL_FADE_TICKS}.
     */
    private static void tickSkirmishes(ServerLevel world, ServerPlayer player, EntityType<?> type, long now) {
        // Pull every live trainer within 32 blocks of the player.
        List<Entity> trainers = world.getEntities(player,
                player.getBoundingBox().inflate(32.0),
                e -> e.getType() == type && e.isAlive());
        // 1) Discover any new pairing.
        for (int i = 0; i < trainers.size(); i++) {
            for (int j = i + 1; j < trainers.size(); j++) {
                Entity a = trainers.get(i), b = trainers.get(j);
                // 256 is 16 squared, so only trainers within 16 blocks of each other can pair.
                if (a.distanceToSqr(b) > 256) continue;
                if (engagedWithPlayer(a) || engagedWithPlayer(b)) continue;
                // At most one duel per trainer. A pair added earlier in this same pass already
                // blocks later pairs.
                if (inAnyDuel(a) || inAnyDuel(b)) continue;
                String key = pairKey(a, b);
                Long cooldownEnd = duelCooldowns.get(key);
                if (duels.containsKey(key) || (cooldownEnd != null && now < cooldownEnd)) continue;
                // Only a's line of sight to b is checked.
                if (!(a instanceof LivingEntity la) || !la.hasLineOfSight(b)) continue;
                // State is {expireAt, nextSwingTick}. nextSwing = now, so the first hit fires on
                // the next advance.
                duels.put(key, new long[]{now + DUEL_TICKS, now});
                // The cooldown runs from the start, so after a 15 s duel the pair waits another 4
                // min 45 s.
                duelCooldowns.put(key, now + DUEL_COOLDOWN_TICKS);
            }
        }
        // 2) Advance every duel whose two trainers are both near this player.
        //    The map is concurrent, so entries may be removed while iterating.
        for (Map.Entry<String, long[]> duel : duels.entrySet()) {
            Entity a = null, b = null;
            for (Entity t : trainers) {
                // Keys are "smallerUuid|largerUuid", so a prefix match finds the first trainer and
                // a suffix match the second. Duels whose trainers aren't both within 32 blocks of
                // this player are left alone. With several players nearby, one duel can be
                // advanced more than once per sweep.
                if (duel.getKey().startsWith(t.getStringUUID() + "|")) a = t;
                else if (duel.getKey().endsWith("|" + t.getStringUUID())) b = t;
            }
            if (a == null || b == null) continue;
            // If either trainer is engaged with a player, end the duel.
            if (engagedWithPlayer(a) || engagedWithPlayer(b)) {
                // Breaking off for a player discards both Pokémon immediately, with no faint beat.
                duels.remove(duel.getKey());
                clearDuelMons(world, duel.getKey());
                continue;
            }
            advanceDuel(world, duel.getKey(), duel.getValue(), a, b, now);
        }
    }

    /** Whether {@code trainer} is in a battle or has a pending player challenge. */
    private static boolean engagedWithPlayer(Entity trainer) {
        // Queried on every call, not cached.
        if (RctBridge.isInBattle(trainer)) return true;
        // A pending player-challenge counts too — the delay window is the
        // player's chance to evade, so we shouldn't pit them against another
        // trainer mid-countdown.
        String prefix = trainer.getStringUUID() + "|";
        // A pending challenge key starts with the trainer's UUID, so this prefix matches it.
        for (String key : pendingChallenges.keySet()) {
            if (key.startsWith(prefix)) return true;
        }
        return false;
    }

    private static void advanceDuel(ServerLevel world, String key, long[] state, Entity a, Entity b, long now) {
        // A duel ends on expiry or when either trainer dies.
        if (now >= state[0] || !a.isAlive() || !b.isAlive()) {
            duels.remove(key);
            // If one or both trainers died mid-duel, both Pokémon are removed.
            if (a.isAlive() && b.isAlive()) {
                // End-of-duel beat: happy-villager sparkles over the winner and
                // a smoke puff over the loser.
                Entity winner = (key.hashCode() & 1) == 0 ? a : b;
                // The winner is picked by the parity of the pair key's hash, so a given pair
                // always ends the same way.
                Entity loser  = winner == a ? b : a;
                world.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                        winner.getX(), winner.getEyeY() + 0.5, winner.getZ(),
                        8, 0.4, 0.4, 0.4, 0.0);
                world.sendParticles(ParticleTypes.SMOKE,
                        loser.getX(), loser.getEyeY() + 0.3, loser.getZ(),
                        6, 0.3, 0.3, 0.3, 0.01);
                // Let the loser's Pokémon play a faint instead of popping out
                // of existence; both are discarded after a short fade.
                finishDuelMons(world, key, winner == a, now);
            } else {
                // Only this level is probed here. Entities elsewhere are left to the orphan sweep.
                clearDuelMons(world, key);
            }
            return;
        }
        // Keep both trainers squaring off every tick.
        faceOff(a, b);
        faceOff(b, a);
        // Hit-flash cadence: every DUEL_FADE_TICKS while the pair is close
        // enough for the sparks to read as actual contact.
        if (a.distanceToSqr(b) <= DUEL_SPARK_DISTANCE * DUEL_SPARK_DISTANCE && now >= state[1]) {
            // Hits come 30 ticks apart. Over a 300-tick duel that is up to 10 hits: 0, 30 … 270.
            state[1] = now + DUEL_FADE_TICKS;
            // Send the two lead Pokémon out cosmetically (or rebuild them if
            // they went missing).
            ensureDuelMons(world, key, a, b);
            // Sparks at the midpoint between the trainers so they read as
            // being in the air between them.
            double mx = (a.getX() + b.getX()) / 2.0;
            // The eye-height midpoint puts sparks between the trainers' heads, not at their feet.
            double my = (a.getEyeY() + b.getEyeY()) / 2.0;
            double mz = (a.getZ() + b.getZ()) / 2.0;
            world.sendParticles(ParticleTypes.CRIT,
                    mx, my, mz, 10, 0.6, 0.4, 0.6, 0.15);
            world.sendParticles(ParticleTypes.CLOUD,
                    mx, my - 0.6, mz, 4, 0.5, 0.1, 0.5, 0.02);
            // Two distinct sounds so the rhythm reads even without particles.
            world.playSound(null, BlockPos.containing(mx, my, mz),
                    (now / DUEL_FADE_TICKS) % 2L == 0
                            ? SoundEvents.PLAYER_ATTACK_SWEEP
                            : SoundEvents.PLAYER_ATTACK_CRIT,
                    SoundSource.NEUTRAL, 0.8f, 1.0f);
        }
    }

    /** Point a mob trainer's gaze (and walk) at its opponent. */
    private static void faceOff(Entity trainer, Entity opponent) {
        // Only mobs can be steered. Other entity types keep their own behaviour.
        if (!(trainer instanceof Mob mob)) return;
        mob.getLookControl().setLookAt(opponent);
        // Drift in to the stand-off distance.
        if (trainer.distanceToSqr(opponent) > DUEL_STANDOFF_MAX * DUEL_STANDOFF_MAX) {
            // The stand-off of 15 sits inside the spark distance of 16, so a pair that closes in
            // always ends up in hit range.
            mob.getNavigation().moveTo(opponent, 0.55);
        } else {
            // Stopping at stand-off keeps the trainers from walking into each other.
            mob.getNavigation().stop();
        }
    }

    private static boolean inAnyDuel(Entity trainer) {
        String prefix = trainer.getStringUUID() + "|";
        String suffix = "|" + trainer.getStringUUID();
        for (String key : duels.keySet()) {
            if (key.startsWith(prefix) || key.endsWith(suffix)) return true;
        }
        return false;
    }

    /**
     * Resolve a finished duel's Pokémon: sparks around the winner's mon, the
     * death animation and smoke on the loser's mon, and both queued for a
     * beat of fade-out before despawn. The caller handles the per-trainer
     * end-of-duel particles; this method only handles the Pokémon.
     */
    private static void finishDuelMons(ServerLevel world, String key, boolean winnerIsA, long now) {
        // Removing the entry means this runs once per duel. It is null when the Pokémon never
        // spawned, because the pair never came within 16 blocks or a spawn failed.
        UUID[] ids = duelMons.remove(key);
        if (ids == null) return;
        UUID winnerId = winnerIsA ? ids[0] : ids[1];
        UUID loserId  = winnerIsA ? ids[1] : ids[0];
        Entity winner = world.getEntity(winnerId);
        Entity loser  = world.getEntity(loserId);

        // Winner sparks so it doesn't just stand there.
        if (winner != null && winner.isAlive()) {
            world.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    winner.getX(), winner.getY(0.6), winner.getZ(),
                    24, 0.5, 0.5, 0.5, 0.12);
        }
        // Loser: entity event 3 plays the client-side death animation — that's
        // the knock-out read — plus a smoke puff, without a server-side kill.
        if (loser != null && loser.isAlive()) {
            world.broadcastEntityEvent(loser, (byte) 3);
            world.sendParticles(ParticleTypes.LARGE_SMOKE,
                    loser.getX(), loser.getY(0.4), loser.getZ(),
                    10, 0.4, 0.3, 0.4, 0.02);
        }
        // Discarded 30 ticks later. The 5-minute pair cooldown keeps a new duel from reusing the
        // key first.
        fadingMons.put(key, new FadingPair(winnerId, loserId, now + DUEL_FADE_TICKS));
    }

    /** Discard any {@link FadingPair}s past their discardAt; runs from
     *  {@link #onTick} while any are queued. */
    private static void drainFadingMons(MinecraftServer server, long now) {
        // Works on a snapshot, so removals inside the loop are unaffected.
        for (Map.Entry<String, FadingPair> entry : new ArrayList<>(fadingMons.entrySet())) {
            if (now < entry.getValue().discardAt()) continue;
            fadingMons.remove(entry.getKey());
            // UUID lookup is per level, so every level is probed.
            for (ServerLevel w : server.getAllLevels()) {
                for (UUID id : new UUID[]{entry.getValue().winnerMon(), entry.getValue().loserMon()}) {
                    Entity e = w.getEntity(id);
                    if (e != null) e.discard();
                }
            }
        }
    }

    /**
     * Lazy build of a duel's visible Pokémon pair.
     */
    private static void ensureDuelMons(ServerLevel world, String key, Entity a, Entity b) {
        UUID[] ids = duelMons.get(key);
        if (ids != null) {
            Entity outA = world.getEntity(ids[0]);
            Entity outB = world.getEntity(ids[1]);
            // Both Pokémon alive means nothing to do. Otherwise the pair is rebuilt as a whole.
            if (outA != null && outA.isAlive() && outB != null && outB.isAlive()) return;
            // Stale handles — one or both lead mons despawned mid-duel. Drop and rebuild.
            clearDuelMons(world, key);
        }
        PokemonEntity pa = spawnLead(world, a, b);
        PokemonEntity pb = spawnLead(world, b, a);
        // Pokémon exist in pairs or not at all. A half-built pair is rolled back so nothing is
        // left untracked.
        if (pa != null && pb != null) {
            duelMons.put(key, new UUID[]{pa.getUUID(), pb.getUUID()});
        } else {
            // Spawn failed; rollback whichever did succeed.
            if (pa != null) pa.discard();
            if (pb != null) pb.discard();
        }
    }

    /** Spawn a trainer's lead Pokémon in front of them, facing their opponent. */
    private static PokemonEntity spawnLead(ServerLevel world, Entity trainer, Entity opponent) {
        try {
            String spec = RctBridge.leadPokemonSpec(trainer);
            if (spec == null) return null;
            // The spec is parsed as space-separated key=value properties.
            PokemonEntity mon = PokemonProperties.Companion.parse(spec, " ", "=").createEntity(world);
            // Place it 3 blocks toward the opponent, using the horizontal
            // direction only so it stays at the trainer's height.
            double dx = opponent.getX() - trainer.getX();
            double dz = opponent.getZ() - trainer.getZ();
            double len = Math.sqrt(dx * dx + dz * dz);
            // Trainers within 0.01 blocks have no usable direction, so the Pokémon spawns at the
            // trainer's feet.
            double ox = len > 0.01 ? dx / len : 0;
            double oz = len > 0.01 ? dz / len : 0;
            // Minecraft yaw is 0 facing +Z. An opponent due +X gives ox = 1, oz = 0, so atan2(-1,
            // 0) = -90°, which faces east.
            float yaw = (float) Math.toDegrees(Math.atan2(-ox, oz));
            mon.moveTo(trainer.getX() + ox * 3.0, trainer.getY(), trainer.getZ() + oz * 3.0, yaw, 0);
            // No AI keeps it fixed in the face-off. The unbattleable flag stops players from
            // starting a battle with it.
            mon.setNoAi(true);
            mon.getEntityData().set(PokemonEntity.getUNBATTLEABLE(), true);
            world.addFreshEntity(mon);
            return mon;
        } catch (Throwable t) {
            TalvoZo.LOGGER.debug("[Cobblemon Routes] Skirmish send-out skipped: {}", t.toString());
            return null;
        }
    }

    /**
     * Only the given level is searched.
     */
    private static void clearDuelMons(ServerLevel world, String key) {
        UUID[] ids = duelMons.remove(key);
        if (ids == null) return;
        for (UUID id : ids) {
            Entity e = world.getEntity(id);
            if (e != null) e.discard();
        }
    }

    /** Mop up the duelMons map after the duel that spawned it has expired. */
    private static void sweepOrphanDuelMons(MinecraftServer server, long now) {
        // A duel counts as finished when its entry is gone or past expiry. This catches duels no
        // player was near when they ended. Those Pokémon are discarded without the faint beat.
        for (String key : new ArrayList<>(duelMons.keySet())) {
            long[] state = duels.get(key);
            if (state == null || now >= state[0]) {
                UUID[] ids = duelMons.remove(key);
                duels.remove(key);
                if (ids == null) continue;
                // The level that spawned each mob isn't tracked, so probe all
                // of them.
                for (ServerLevel w : server.getAllLevels()) {
                    for (UUID id : ids) {
                        Entity e = w.getEntity(id);
                        if (e != null) e.discard();
                    }
                }
            }
        }
    }

    /**
     * The always-true predicate accepts a piece of any structure type.
     */
    private static boolean inStructure(ServerLevel world, BlockPos pos) {
        // Any Minecraft structure (village/temple/fortress/…) counts.
        return world.structureManager().getStructureWithPieceAt(pos, entry -> true)
                != StructureStart.INVALID_START;
    }

    /** Order-stable key for a (a, b) trainer pair. Same shape on either iteration order. */
    private static String pairKey(Entity a, Entity b) {
        String ua = a.getStringUUID(), ub = b.getStringUUID();
        // Sorting the UUID strings gives one key per pair whichever trainer comes first.
        return ua.compareTo(ub) < 0 ? ua + "|" + ub : ub + "|" + ua;
    }

    private static void engage(ServerLevel world, ServerPlayer player, Entity trainer, long now) {
        // Make sure the trainer is configured before it engages.
        RctBridge.configureTrainer(trainer);
        // An owed engagement on the player bypasses the cooldown.
        RouteData data = RouteData.get(world.getServer().overworld());
        boolean owed = data.owedEngagement(player.getUUID()) != null;
        // Same "trainerUuid|" prefix that engagedWithPlayer scans, so a pending challenge marks
        // the trainer as busy.
        String key = trainer.getUUID() + "|" + player.getUUID();
        Long nextAllowed = cooldowns.get(key);
        // An owed engagement skips only the cooldown. Line of sight, structure and canBattle
        // checks still apply.
        if (!owed && nextAllowed != null && now < nextAllowed) return;

        if (!(trainer instanceof LivingEntity living) || !living.hasLineOfSight(player)) {
            // Walked out of LOS while the delay was pending — drop the lock.
            pendingChallenges.remove(key);
            return;
        }
        // No engagement while either side stands inside a structure piece.
        if (inStructure(world, trainer.blockPosition()) || inStructure(world, player.blockPosition())) {
            pendingChallenges.remove(key);
            return;
        }
        if (!RctBridge.canBattle(trainer, player)) {
            // RCT will refuse this opponent — park this trainer off briefly to
            // avoid re-running canBattle every sweep, and drop any owed
            // engagement so the player isn't held to it.
            pendingChallenges.remove(key);
            // One-minute back-off before this pair is rechecked.
            cooldowns.put(key, now + ENGAGE_COOLDOWN_TICKS);
            data.clearOwedEngagement(player.getUUID());
            return;
        }

        // Negative configured delays act as 0.
        int delay = Math.max(0, NuzlockeManager.effectiveRules().intVal("route_trainer_challenge_delay_ticks"));
        // First sighting of a new pairing — "challenge pending" cue, then pause.
        Long fireAt = pendingChallenges.get(key);
        if (fireAt == null) {
            world.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    trainer.getX(), trainer.getEyeY() + 0.6, trainer.getZ(),
                    3, 0.2, 0.2, 0.2, 0.0);
            world.playSound(null, trainer.blockPosition(),
                    SoundEvents.EXPERIENCE_ORB_PICKUP, SoundSource.NEUTRAL, 1.0f, 0.6f);
            // Bring the trainer's view to the player so they read as the one
            // about to be engaged.
            if (trainer instanceof Mob mob) mob.getLookControl().setLookAt(player);
            if (delay > 0) {
                // Sweeps come every 10 ticks, so a 40-tick delay fires on the first sweep at or
                // after now + 40.
                pendingChallenges.put(key, now + delay);
                return;
            }
            // delay == 0: fall through and engage this tick.
        } else {
            // Already waiting out the grace — keep the trainer watching the
            // player so the visual telegraph holds.
            if (trainer instanceof Mob mob) mob.getLookControl().setLookAt(player);
            if (now < fireAt) return; // grace window still open
            // The lock is consumed here, so the next sighting after this engagement cues again.
            pendingChallenges.remove(key);
        }

        // Snap the player's camera to the trainer so the dialogue plays in frame
        // and they see who walked up.
        player.lookAt(EntityAnchorArgument.Anchor.EYES,
                new Vec3(trainer.getX(), trainer.getEyeY(), trainer.getZ()));

        // Record the owed engagement only once RCT has actually started the
        // battle; it is cleared when the battle ends.
        if (RctBridge.startBattle(trainer, player)) {
            // Stored as the trainer's position at battle start.
            data.setOwedEngagement(player.getUUID(), trainer.blockPosition());
        }
        // The cooldown is set whether or not the battle actually started.
        cooldowns.put(key, now + ENGAGE_COOLDOWN_TICKS);
    }

}
