/*
 * Enforces Nuzlocke-style rules on a Cobblemon server by hooking Architectury lifecycle, tick,
 * player and command events and Cobblemon battle, capture, healing and experience events, all
 * wired in register(). Each handler re-reads the active ruleset through effectiveRules() when it
 * fires, so rule changes take effect without re-registering anything. The encounter lock turns a
 * position into a string zone key (city, route, structure, area region or dimension wilderness)
 * and keeps per-player zone records in NuzlockeData. Later lookups re-resolve each record's
 * anchor, so keys follow route changes. Permadeath sets a flag in a fainted owned Pokémon's
 * persistent data, and once-a-second tick sweeps re-apply the dead state, spectator mode for lost
 * players and boxing above the level cap.
 */
package com.talvozo.nuzlocke;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonFaintedEvent;
import com.cobblemon.mod.common.api.events.pokemon.healing.PokemonHealedEvent;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.api.pokemon.experience.ExperienceSource;
import com.cobblemon.mod.common.api.pokemon.experience.SidemodExperienceSource;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.TalvoZo;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.platform.PlatformHooks;
import com.talvozo.route.AreaRegions;
import com.talvozo.route.RctBridge;
import com.talvozo.route.RouteData;
import com.talvozo.route.RouteGenerator;
import com.talvozo.route.RouteTracker;
import com.talvozo.util.Packets;

import dev.architectury.event.events.common.CommandRegistrationEvent;
import dev.architectury.event.events.common.LifecycleEvent;
import dev.architectury.event.events.common.PlayerEvent;
import dev.architectury.event.events.common.TickEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Applies Nuzlocke rules:
 *
 * <ul>
 *   <li><b>Permadeath</b> ({@link #DEAD_KEY}): a fainted player-owned Pokémon is flagged dead,
 *       its faint timer is held at its maximum, and healing, sending out, trading and candy use
 *       are refused for it.</li>
 *   <li><b>First-encounter lock</b> (one encounter per zone): the first wild Pokémon met in a zone
 *       is registered for the player; balls thrown at any other Pokémon in that zone are blocked
 *       and captures fail. Fleeing or defeating the registered Pokémon fails the zone.</li>
 *   <li>Healing restrictions, EXP boost and sharing, level cap, starter level and whiteout
 *       handling, all read from {@link #effectiveRules}.</li>
 * </ul>
 *
 * <p>Server-scoped singleton; register once.
 */
public final class NuzlockeManager {
    /**
     * Key of the boolean flag written into a Pokémon's persistent data on its first death while
     * permadeath is on. isDead reads it, revive removes it, and sweepDeadPokemon uses it to keep
     * the Pokémon at 0 HP.
     */
    public static final String DEAD_KEY = "cobblemon_routes_isDead";

    /** Faint timer value that keeps a dead Pokémon from ever recovering. */
    private static final int NEVER_WAKE = Integer.MAX_VALUE;

    /** Minimum gap between repeated blocked-action messages to the same player. */
    private static final long MESSAGE_THROTTLE_MS = 3_000;

    /**
     * Set on SERVER_STARTED and cleared on SERVER_STOPPED. While it is null, most handlers return
     * early and effectiveRules falls back to the config, because NuzlockeData.get needs a server.
     */
    private static MinecraftServer server;
    /**
     * Post-tick counter for sweepDeadPokemon, which acts only when the counter is a multiple of
     * 20. Because the permadeath check comes first in that condition, the counter only advances
     * while permadeath is enabled.
     */
    private static int tickCounter;

    /** Re-entrancy guard: set while shared EXP is being handed out to the party. */
    private static boolean sharingExp;

    /** Party-health snapshot taken when a player starts sleeping, keyed by player UUID. */
    private static final Map<UUID, Map<UUID, Integer>> sleepSnapshots = new ConcurrentHashMap<>();
    /**
     * Wall-clock time in milliseconds of the last message sendThrottled actually delivered to each
     * player. The entry is dropped when the player quits and the whole map is cleared when the
     * server stops.
     */
    private static final Map<UUID, Long> lastBlockMessage = new ConcurrentHashMap<>();

    /**
     * Separate counter for sweepOverCapPokemon. It is the first operand of that method's
     * condition, so it advances on every post-tick whatever the rules are.
     */
    private static int overCapTick;

    /** Overworld radius (blocks) around a city center that counts as the city zone. */
    private static final int CITY_ZONE_RADIUS = 64;
    /** Maximum distance (blocks) from a route segment that counts as being on that route. */
    private static final int ROUTE_ZONE_DISTANCE = 32;

    /**
     * Static-only holder; it is never instantiated.
     */
    private NuzlockeManager() {
    }

    /**
     * Subscribes every handler once; nothing is enforced until this has run. The subscriptions
     * stay in place even when Nuzlocke is off, because each handler checks the rules when its
     * event fires.
     */
    public static void register() {
        LifecycleEvent.SERVER_STARTED.register(s -> {
            server = s;
            // Difficulty is forced to HARD only here, at startup. Turning Nuzlocke on or off later
            // does not change the difficulty through this code.
            if (effectiveRules().nuzlocke()) s.setDifficulty(Difficulty.HARD, true);
        });
        LifecycleEvent.SERVER_STOPPED.register(s -> {
            server = null;
            // Both per-player maps are emptied so that a server restarted in the same process
            // starts without stale sleep snapshots or throttle times.
            sleepSnapshots.clear();
            lastBlockMessage.clear();
        });
        // The two sweeps are registered as separate post-tick listeners, each keeping its own
        // counter.
        TickEvent.SERVER_POST.register(NuzlockeManager::sweepDeadPokemon);
        TickEvent.SERVER_POST.register(NuzlockeManager::sweepOverCapPokemon);

        // Per-player state is dropped on quit, so a player who disconnects mid-sleep keeps
        // whatever HP the party has and their next message is not throttled.
        PlayerEvent.PLAYER_QUIT.register(player -> {
            sleepSnapshots.remove(player.getUUID());
            lastBlockMessage.remove(player.getUUID());
        });

        CommandRegistrationEvent.EVENT.register(
                (dispatcher, access, env) -> NuzlockeCommand.register(dispatcher));

        // ===== Healing restriction: undo party HP regained while sleeping =====
        PlatformHooks.onStartSleeping((entity, sleepingPos) -> {
            // Only server-side players have Cobblemon parties, so other sleeping entities are
            // ignored.
            if (!(entity instanceof ServerPlayer player)) return;
            // When every healing source is allowed, no snapshot is taken and the wake handler
            // finds nothing to undo.
            if (healingMode() == TalvoZoConfig.HealingMode.ALL) return;
            // Records each party Pokémon's current HP, keyed by the Pokémon's UUID, so the wake
            // handler can match them even if party slots change during sleep.
            Map<UUID, Integer> snapshot = new HashMap<>();
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (pokemon != null) snapshot.put(pokemon.getUuid(), pokemon.getCurrentHealth());
            }
            sleepSnapshots.put(player.getUUID(), snapshot);
        });
        PlatformHooks.onStopSleeping((entity, sleepingPos) -> {
            if (!(entity instanceof ServerPlayer player)) return;
            // The snapshot is removed before any check, so it applies to this wake only and cannot
            // leak into a later one.
            Map<UUID, Integer> snapshot = sleepSnapshots.remove(player.getUUID());
            // The healing mode is checked again because the rules may have changed while the
            // player slept.
            if (snapshot == null || healingMode() == TalvoZoConfig.HealingMode.ALL) return;
            boolean any = false;
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                // Pokémon that joined the party during sleep have no snapshot entry and are left
                // alone.
                Integer hp = pokemon == null ? null : snapshot.get(pokemon.getUuid());
                // HP is only lowered back to the snapshot value, never raised. For example, 20 HP
                // at bedtime and 35 on waking becomes 20, while a Pokémon that dropped to 15 keeps
                // 15.
                if (hp != null && pokemon.getCurrentHealth() > hp) {
                    pokemon.setCurrentHealth(hp);
                    any = true;
                }
            }
            // One unthrottled notice per wake, sent only if at least one Pokémon was reduced.
            if (any) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.healing.sleep_blocked")
                        .withStyle(ChatFormatting.GRAY), false);
            }
        });

        // ===== First-encounter lock & one-encounter-per-zone =====
        // BATTLE_STARTED isn't canceled here — the lock is enforced on ball hits and capture results.
        CobblemonEvents.BATTLE_STARTED_POST.subscribe(Priority.NORMAL, e -> onBattleStarted(e.getBattle()));
        // The ball hit runs before the capture calculation, so a target that onBallHit registers
        // as the zone's first encounter passes onCaptureCalculated's registered-encounter check.
        CobblemonEvents.THROWN_POKEBALL_HIT.subscribe(Priority.HIGH, NuzlockeManager::onBallHit);
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.subscribe(Priority.HIGH, NuzlockeManager::onCaptureCalculated);
        CobblemonEvents.POKEMON_CAPTURED.subscribe(Priority.NORMAL, NuzlockeManager::onCaptured);
        // Fleeing from a battle fails every zone record whose registered Pokémon was on the wild
        // side.
        CobblemonEvents.BATTLE_FLED.subscribe(Priority.NORMAL, NuzlockeManager::onBattleFled);

        // ===== Whiteout =====
        CobblemonEvents.BATTLE_VICTORY.subscribe(Priority.NORMAL, e -> {
            // Each losing player actor is whited out. Actors whose entity is null, such as players
            // no longer online, are skipped.
            for (BattleActor actor : e.getLosers()) {
                if (actor instanceof PlayerBattleActor pba
                        && pba.getEntity() != null) {
                    applyWhiteout(pba.getEntity());
                }
            }
        });

        // ===== Permadeath core =====
        CobblemonEvents.POKEMON_FAINTED.subscribe(Priority.NORMAL, NuzlockeManager::onFainted);
        // Heal blocking for dead and fainted Pokémon and for restricted healing sources.
        CobblemonEvents.POKEMON_HEALED.subscribe(Priority.HIGH, NuzlockeManager::onHealAttempt);

        // Dead Pokémon cannot be sent out.
        CobblemonEvents.POKEMON_SENT_PRE.subscribe(Priority.HIGH, e -> {
            // A dead Pokémon cannot be sent out, which keeps it out of the world and out of
            // battle.
            if (permadeathEnabled() && isDead(e.getPokemon())) e.cancel();
        });
        // A trade is canceled when either traded Pokémon is dead.
        CobblemonEvents.TRADE_EVENT_PRE.subscribe(Priority.HIGH, e -> {
            // Either participant's Pokémon being dead cancels the whole trade.
            if (permadeathEnabled() && (isDead(e.getTradeParticipant1Pokemon())
                    || isDead(e.getTradeParticipant2Pokemon()))) {
                e.cancel();
            }
        });
        // Experience candy cannot be used on dead Pokémon.
        CobblemonEvents.EXPERIENCE_CANDY_USE_PRE.subscribe(Priority.HIGH, e -> {
            if (permadeathEnabled() && isDead(e.getPokemon())) {
                e.cancel();
                // This notice goes out directly, unlike the throttled heal messages.
                e.getPlayer().displayClientMessage(Component.translatable(
                        "message.cobblemon_routes.nuzlocke.dead_item_blocked",
                        e.getPokemon().getDisplayName(false)).withStyle(ChatFormatting.RED), false);
            }
        });

        // ===== Gate options =====
        // Starter level override.
        CobblemonEvents.STARTER_CHOSEN.subscribe(Priority.NORMAL, e -> {
            // A configured starter level below 1 means no override. With starterLevel 10 and a
            // default starter at level 5, the starter becomes level 10.
            var rules = effectiveRules();
            int level = rules.starterLevel();
            if (level >= 1 && level != e.getPokemon().getLevel()) {
                e.getPokemon().setLevel(level);
            }
        });
        // EXP boost and level cap. Shared gains are not boosted again.
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_PRE.subscribe(Priority.NORMAL, e -> {
            // sharingExp is true while distributeSharedExp is handing out gains, so shared
            // amounts, already boosted on the earner, are not multiplied again. With boost 2 and a
            // 50 EXP gain, the earner gets 100 and each mate 100, not 200.
            if (!sharingExp) {
                var rules = effectiveRules();
                int boost = rules.expBoost();
                if (boost > 1) {
                    e.setExperience(e.getExperience() * boost);
                }
            }
            // Level cap: a capped Pokémon gains nothing itself, but its gain is still shared with
            // the party; otherwise the gain is clipped to stay below the next level past the cap.
            Pokemon p = e.getPokemon();
            // effectiveLevelCap clamps to 0 or more. A cap of 0, or of 100 and above, turns off
            // cap handling here.
            int cap = effectiveLevelCap(p.getOwnerPlayer());
            if (cap <= 0 || cap >= 100) {
                return;
            }
            // A Pokémon at or above the cap gains nothing. The gain is shared here, before the
            // cancel, because the post-event handler that normally shares is tied to this gain
            // going through.
            if (p.getLevel() >= cap) {
                distributeSharedExp(p.getOwnerPlayer(), p, e.getSource(), e.getExperience());
                e.cancel();
                return;
            }
            // Allows at most the experience still needed to reach level cap+1, minus one point, so
            // the Pokémon can reach the cap but not pass it. For example, with cap 20 and 500 EXP
            // still needed for level 21, allowed is 499 and a 700 gain is cut to 499.
            int allowed = p.getExperienceToLevel(cap + 1) - 1;
            // Nothing can be added without crossing past the cap, so the gain is dropped entirely.
            if (allowed <= 0) {
                e.cancel();
            } else if (e.getExperience() > allowed) {
                e.setExperience(allowed);
            }
        });
        // Shares the final amount, after boost and clipping, with the rest of the party. The
        // re-entrancy guard stops shared gains from being shared again.
        CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.subscribe(Priority.NORMAL, e ->
                distributeSharedExp(e.getPokemon().getOwnerPlayer(), e.getPokemon(), e.getSource(), e.getExperience()));

        // Logged once registration has finished.
        TalvoZo.LOGGER.info("[Cobblemon Routes] Nuzlocke core registered (first-encounter lock + permadeath).");
    }

    /**
     * Party-wide EXP share: every other party Pokémon that is neither fainted nor dead gets the
     * same amount once.
     */
    private static void distributeSharedExp(ServerPlayer owner, Pokemon earner,
                                            ExperienceSource source, int amount) {
        // Nothing is shared when a share is already in progress, when the earner has no online
        // owner, when the amount is zero or negative, or when the sharedExp rule is off.
        if (sharingExp || owner == null || amount <= 0 || !effectiveRules().sharedExp()) {
            return;
        }
        // The guard is set before the loop and reset in finally, so an exception from one award
        // cannot leave sharing and boosting permanently suppressed.
        sharingExp = true;
        try {
            for (Pokemon mate : Cobblemon.INSTANCE.getStorage().getParty(owner)) {
                // Skips the earner itself by identity, fainted mates, and dead mates while
                // permadeath is on. Each remaining mate gets the full amount, not a split of it.
                if (mate != null && mate != earner && !mate.isFainted()
                        && (!permadeathEnabled() || !isDead(mate))) {
                    mate.addExperienceWithPlayer(owner, source, amount);
                }
            }
        } finally {
            sharingExp = false;
        }
    }

    /**
     * Blocks healing of dead Pokémon, revives of fainted ones while Nuzlocke is on, healing during
     * battle when the combat inventory is disabled, and heals the configured healing mode forbids
     * (force heals count as machines, everything else as items).
     */
    private static void onHealAttempt(PokemonHealedEvent e) {
        // The checks run in a fixed order: dead, then revive, then in-battle, then healing mode.
        // Each one that blocks cancels and returns, so a player gets at most one message per
        // attempt.
        Pokemon pokemon = e.getPokemon();
        // The dead check comes first so a dead Pokémon gets the dead-specific message rather than
        // the revive one, since dead Pokémon also sit at 0 HP.
        if (permadeathEnabled() && isDead(pokemon)) {
            e.cancel();
            ServerPlayer owner = pokemon.getOwnerPlayer();
            if (owner != null) {
                sendThrottled(owner, Component.translatable(
                        "message.cobblemon_routes.nuzlocke.heal_blocked", pokemon.getDisplayName(false))
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // Reviving a fainted Pokémon is never allowed while Nuzlocke is on.
        if (nuzlockeOn() && pokemon.isPlayerOwned() && pokemon.getCurrentHealth() <= 0) {
            // A player-owned Pokémon with HP at or below zero counts as fainted, and any heal on
            // it is a revive, which is cancelled whatever the healing mode.
            e.cancel();
            ServerPlayer owner = pokemon.getOwnerPlayer();
            if (owner != null) {
                sendThrottled(owner, Component.translatable(
                        "message.cobblemon_routes.nuzlocke.revive_blocked", pokemon.getDisplayName(false))
                        .withStyle(ChatFormatting.RED));
            }
            return;
        }
        // No healing while the owner is in a battle when the combat inventory is disabled.
        if (nuzlockeOn() && effectiveRules().bool("disable_combat_inventory")
                && pokemon.isPlayerOwned()) {
            // In-battle blocking needs the owner online and registered as a battle participant;
            // otherwise the heal goes on to the healing-mode check.
            ServerPlayer owner = pokemon.getOwnerPlayer();
            if (owner != null && BattleRegistry.getBattleByParticipatingPlayer(owner) != null) {
                e.cancel();
                sendThrottled(owner, Component.translatable(
                        "message.cobblemon_routes.nuzlocke.battle_items_blocked")
                        .withStyle(ChatFormatting.RED));
                return;
            }
        }
        TalvoZoConfig.HealingMode mode = healingMode();
        // Pokémon without an owner are exempt from healing-mode limits, as is everything in ALL
        // mode.
        if (mode == TalvoZoConfig.HealingMode.ALL || !pokemon.isPlayerOwned()) return;
        // A Force healing source counts as a machine heal and every other source as an item heal.
        // MACHINES_ONLY therefore lets only Force through, ITEMS_ONLY lets everything except Force
        // through, and NONE blocks both.
        boolean isForceHeal = e.getSource() instanceof HealingSource.Force;
        boolean allowed = switch (mode) {
            case ALL -> true;
            case MACHINES_ONLY -> isForceHeal;
            case ITEMS_ONLY -> !isForceHeal;
            case NONE -> false;
        };
        if (allowed) return;
        e.cancel();
        ServerPlayer owner = pokemon.getOwnerPlayer();
        if (owner != null) {
            // The message names what was refused. Under MACHINES_ONLY the blocked heal came from
            // an item, so the key is items_blocked. The default branch covers NONE.
            String key = switch (mode) {
                case MACHINES_ONLY -> "message.cobblemon_routes.healing.items_blocked";
                case ITEMS_ONLY -> "message.cobblemon_routes.healing.machines_blocked";
                default -> "message.cobblemon_routes.healing.all_blocked";
            };
            sendThrottled(owner, Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
    }

    private static TalvoZoConfig.HealingMode healingMode() {
        return effectiveRules().healingModeEnum();
    }

    /** Per-player rate limit for blocked-action messages. */
    private static void sendThrottled(ServerPlayer player, Component message) {
        // Messages inside the window are dropped, not queued, and only a delivered message resets
        // the clock. Attempts at 0, 1000 and 3500 ms deliver at 0 and 3500.
        long now = System.currentTimeMillis();
        Long last = lastBlockMessage.get(player.getUUID());
        if (last != null && now - last < MESSAGE_THROTTLE_MS) return;
        lastBlockMessage.put(player.getUUID(), now);
        player.displayClientMessage(message, false);
    }

    // ===== Permadeath helpers =====

    public static boolean isDead(Pokemon pokemon) {
        // A missing key reads as false, so Pokémon never flagged count as alive.
        return pokemon.getPersistentData().getBoolean(DEAD_KEY);
    }

    /** Clears the death flag and restores the Pokémon to full health. */
    public static void revive(Pokemon pokemon) {
        // The flag is removed first, so the next sweepDeadPokemon pass will not push the health
        // back to zero. The faint timer that held the Pokémon down is then reset and health set to
        // the maximum.
        pokemon.getPersistentData().remove(DEAD_KEY);
        pokemon.setFaintedTimer(-1);
        pokemon.setCurrentHealth(pokemon.getMaxHealth());
        // onChange is notified after all three updates so the changed state is picked up as one
        // change.
        pokemon.onChange(null);
    }

    // ===== First-encounter lock =====

    /** The first-encounter lock rides {@code nuzlocke} with its own config switch. */
    static boolean lockEnabled() {
        // The lock needs both the nuzlocke switch and its own encounterLock switch; permadeath
        // needs only the first.
        var r = effectiveRules();
        return r.nuzlocke() && r.encounterLock();
    }

    /** Permadeath rides {@code nuzlocke}. */
    private static boolean permadeathEnabled() {
        return effectiveRules().nuzlocke();
    }

    /** Spectator-on-loss follows permadeath. */
    private static boolean spectatorOnLossEnabled() {
        // checkGameOver and sweepDeadPokemon call this, so losing players to spectator mode
        // switches on and off with permadeath.
        return permadeathEnabled();
    }

    private static NuzlockeData worldData() {
        // Null before the server starts and after it stops, which makes effectiveRules fall back
        // to the config.
        return server == null ? null : NuzlockeData.get(server);
    }

    /** Effective ruleset for this server — the world's configured rules once set, config before that. */
    public static NuzlockeRules effectiveRules() {
        NuzlockeData data = worldData();
        // Until the world has been configured, rules come from the live config, so config edits
        // apply. Afterwards the world's stored rules win.
        return data != null && data.isWorldConfigured() ? data.worldRules() : NuzlockeRules.fromConfig(TalvoZo.cfg());
    }

    /** Whether Nuzlocke rules are active. */
    static boolean nuzlockeOn() {
        return effectiveRules().nuzlocke();
    }

    /** Whether forfeiting a battle is forbidden. */
    public static boolean forfeitBlocked() {
        // Returns false without a running server, whatever the config says.
        return server != null && nuzlockeOn() && effectiveRules().noForfeit();
    }

    /** Whether a battle gimmick (mega, tera, Z-move, dynamax) is disallowed by the rules. */
    public static boolean gimmickBlocked(String gimmickId) {
        // Unlike forfeitBlocked, this does not require Nuzlocke to be on; it reads the allow
        // switches directly.
        if (server == null || gimmickId == null) return false;
        var r = effectiveRules();
        // Ids are lower-cased with the root locale so matching does not depend on the server's
        // language. Mega and ultra share the allow_mega switch, and unknown ids are never blocked.
        return switch (gimmickId.toLowerCase(Locale.ROOT)) {
            case "mega", "ultra" -> !r.bool("allow_mega");
            case "terastal" -> !r.bool("allow_tera");
            case "zmove" -> !r.bool("allow_zmoves");
            case "max" -> !r.bool("allow_gigantamax");
            default -> false;
        };
    }

    /** Revival Blessing is denied under Nuzlocke unless explicitly allowed. */
    public static boolean moveDenied(String moveName) {
        if (server == null || moveName == null || !nuzlockeOn()) return false;
        // Normalises the name to lower-case letters and digits, so "Revival Blessing" and
        // "revival-blessing" both become "revivalblessing".
        String id = moveName.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        return switch (id) {
            case "revivalblessing" -> !effectiveRules().bool("nuzlocke_allow_revival_blessing");
            default -> false;
        };
    }

    /** Whether bag items are disabled during battle. */
    public static boolean combatItemsBlocked() {
        return server != null && nuzlockeOn() && effectiveRules().bool("disable_combat_inventory");
    }

    /** Shiny clause: shiny Pokémon are exempt from the encounter lock. */
    private static boolean shinyClauseAllows(Pokemon pokemon) {
        // Null-safe; a shiny is exempt only while the shinyClause rule is on.
        return pokemon != null && pokemon.getShiny() && effectiveRules().shinyClause();
    }

    /**
     * The zone key a record currently governs — the anchor re-resolved against the live routes of
     * its own dimension. Falls back to the recorded key when the dimension or the anchor's chunk
     * isn't loaded.
     */
    static String currentKeyOf(NuzlockeData.ZoneRecord record) {
        // Records without an anchor, or with no running server, keep the key stored when they were
        // made.
        if (server == null || record.anchor() == null) return record.key();
        ResourceLocation dim = record.dimension() == null ? null
                : ResourceLocation.tryParse(record.dimension());
        // An unparseable or unloaded dimension also falls back to the stored key.
        ServerLevel world = dim == null ? null
                : server.getLevel(ResourceKey.create(Registries.DIMENSION, dim));
        if (world == null) return record.key();
        // Only the overworld has route data; its revision invalidates the cached key.
        int revision = world == server.overworld() ? RouteData.get(world).revision() : 0;
        // Only the overworld's route revision can change keys; other dimensions use revision 0, so
        // once cached their key stays. A matching revision with a cached key skips re-resolution.
        if (record.cachedRevision == revision && record.cachedKey != null) return record.cachedKey;
        // Shifting by 4 turns block coordinates into chunk coordinates, so an anchor at x=100 is
        // chunk 6. If that chunk is not loaded, the last known key is reused instead of resolving
        // against it.
        if (!world.getChunkSource().hasChunk(record.anchor().getX() >> 4, record.anchor().getZ() >> 4)) {
            return record.cachedKey != null ? record.cachedKey : record.key();
        }
        // The cache lives on the record object itself, so later calls for the same record reuse it
        // until the route revision changes.
        record.cachedKey = zoneKey(world, record.anchor());
        record.cachedRevision = revision;
        return record.cachedKey;
    }

    /**
     * The record governing a zone for a player, or null if none. A captured or failed record wins
     * over a merely encountered one.
     */
    static NuzlockeData.ZoneRecord governingRecord(NuzlockeData data, UUID player, String currentKey) {
        // Scans every record of the player, re-resolving each key through currentKeyOf. A CAPTURED
        // or FAILED match returns at once; otherwise the first ENCOUNTERED match is returned, or
        // null.
        NuzlockeData.ZoneRecord pending = null;
        for (NuzlockeData.ZoneRecord record : data.records(player)) {
            if (!currentKey.equals(currentKeyOf(record))) continue;
            if (record.state() != ZoneState.ENCOUNTERED) return record;
            if (pending == null) pending = record;
        }
        return pending;
    }

    /** The state of the record governing a zone for a player, or null if none. */
    static ZoneState zoneStateAt(NuzlockeData data, UUID player, String zoneKey) {
        // A null result means the zone is still open for this player.
        NuzlockeData.ZoneRecord record = governingRecord(data, player, zoneKey);
        return record == null ? null : record.state();
    }

    /**
     * The record keeps the zone key of the moment, the anchor and dimension used to re-resolve it
     * later, and the species name as a plain string in the server's translation.
     */
    private static void registerEncounter(NuzlockeData data, UUID player, String zone, Level world, BlockPos anchor,
                                          UUID pokemon, String species) {
        data.addRecord(player, new NuzlockeData.ZoneRecord(ZoneState.ENCOUNTERED, pokemon, zone, anchor,
                world.dimension().location().toString(), species));
    }

    private static void onBattleStarted(PokemonBattle battle) {
        // Only player-versus-wild battles register encounters here.
        if (!lockEnabled() || !battle.isPvW() || server == null) return;
        // Only the first wild Pokémon found is considered, so a battle with several wild Pokémon
        // registers just that one.
        BattlePokemon wild = firstWildPokemon(battle);
        if (wild == null) return;
        Pokemon wildPokemon = wild.getEffectedPokemon();
        // Shiny-clause encounters are announced to every player in the battle and never recorded.
        if (shinyClauseAllows(wildPokemon)) {
            for (ServerPlayer player : battle.getPlayers()) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.shiny_clause",
                        wildPokemon.getSpecies().getTranslatedName()).withStyle(ChatFormatting.AQUA), false);
            }
            return;
        }
        PokemonEntity wildEntity = wild.getEntity();
        NuzlockeData data = NuzlockeData.get(server);
        for (ServerPlayer player : battle.getPlayers()) {
            // The wild Pokémon's own position defines the zone; the player's position is used only
            // when the wild Pokémon has no entity.
            Level world = wildEntity != null ? wildEntity.level() : player.level();
            BlockPos pos = wildEntity != null ? wildEntity.blockPosition() : player.blockPosition();
            String zone = zoneKey(world, pos);
            // Meeting the already registered Pokémon again just reminds the player which zone it
            // belongs to.
            if (data.isRegisteredEncounter(player.getUUID(), wildPokemon.getUuid())) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.registered_encounter",
                        zoneName(zone)).withStyle(ChatFormatting.GOLD), false);
                continue;
            }
            // No governing record means this is the zone's first encounter for this player, so it
            // is registered and announced.
            if (zoneStateAt(data, player.getUUID(), zone) == null) {
                registerEncounter(data, player.getUUID(), zone, world, pos, wildPokemon.getUuid(),
                        wildPokemon.getSpecies().getTranslatedName().getString());
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.first_encounter",
                        zoneName(zone), wildPokemon.getSpecies().getTranslatedName())
                        .withStyle(ChatFormatting.GOLD), false);
                continue;
            }
            // The zone is spent; the battle still goes ahead, but ball throws in it are handled by
            // onBallHit and onCaptureCalculated.
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_spent_info")
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * Handles a ball striking a wild Pokémon. It registers a first encounter in an open zone,
     * including one met without a battle, and otherwise reacts according to whether the target is
     * in battle.
     */
    private static void onBallHit(ThrownPokeballHitEvent e) {
        if (!lockEnabled() || server == null) return;
        // Balls not thrown by a server player, for example by non-player entities, are not
        // checked.
        Entity thrower = e.getPokeBall().getOwner();
        if (!(thrower instanceof ServerPlayer player)) return;
        PokemonEntity targetEntity = e.getPokemon();
        Pokemon target = targetEntity.getPokemon();
        if (shinyClauseAllows(target)) return;
        NuzlockeData data = NuzlockeData.get(server);
        // The player's registered encounter can always be hit, even if the zone has since been
        // captured or failed.
        if (data.isRegisteredEncounter(player.getUUID(), target.getUuid())) return;
        String zone = zoneKey(targetEntity.level(), targetEntity.blockPosition());
        ZoneState state = zoneStateAt(data, player.getUUID(), zone);
        if (state == null) {
            registerEncounter(data, player.getUUID(), zone, targetEntity.level(), targetEntity.blockPosition(),
                    target.getUuid(), target.getSpecies().getTranslatedName().getString());
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.first_encounter",
                    zoneName(zone), target.getSpecies().getTranslatedName())
                    .withStyle(ChatFormatting.GOLD), false);
            return;
        }
        // Out of battle the ball is stopped; in battle the capture fails in onCaptureCalculated.
        if (!targetEntity.isBattling()) {
            // Outside battle the ball is stopped here. Inside battle the hit goes through and the
            // capture is failed later in onCaptureCalculated.
            e.cancel();
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_locked_ball")
                    .withStyle(ChatFormatting.RED), false);
        } else {
            player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_locked_battle")
                    .withStyle(ChatFormatting.RED), false);
        }
    }

    /**
     * Repeats the lock checks at capture time and replaces the result with a failed capture when
     * the target is neither shiny-exempt nor registered and its zone already has a governing
     * record.
     */
    private static void onCaptureCalculated(PokeBallCaptureCalculatedEvent e) {
        if (!lockEnabled() || server == null) return;
        if (!(e.getThrower() instanceof ServerPlayer player)) return;
        PokemonEntity targetEntity = e.getPokemonEntity();
        if (shinyClauseAllows(targetEntity.getPokemon())) return;
        NuzlockeData data = NuzlockeData.get(server);
        if (data.isRegisteredEncounter(player.getUUID(), targetEntity.getPokemon().getUuid())) return;
        String zone = zoneKey(targetEntity.level(), targetEntity.blockPosition());
        if (zoneStateAt(data, player.getUUID(), zone) == null) return;
        e.setCaptureResult(new CaptureContext(0, false, false));
    }

    /**
     * Reads the player's level cap from RctBridge; negative values become 0, which callers treat
     * as no cap.
     */
    static int effectiveLevelCap(ServerPlayer player) {
        if (player == null) return 0;
        return Math.max(0, RctBridge.levelCap(player));
    }

    /** Moves a party Pokémon above the level cap into the PC; puts it back if the PC is full. */
    static boolean boxIfOverCap(ServerPlayer player, Pokemon pokemon) {
        // Nothing happens unless Nuzlocke and the aboveLevelCapToPc rule are on, a positive cap
        // exists, and the Pokémon is strictly above it. With cap 25, level 26 is boxed and level
        // 25 stays.
        if (player == null || pokemon == null || !nuzlockeOn() || !effectiveRules().aboveLevelCapToPc()) return false;
        int cap = effectiveLevelCap(player);
        if (cap <= 0 || pokemon.getLevel() <= cap) return false;
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        // If the Pokémon was not in the party, nothing is moved.
        if (!party.remove(pokemon)) return false;
        if (Cobblemon.INSTANCE.getStorage().getPC(player).add(pokemon)) {
            sendThrottled(player, Component.translatable("message.cobblemon_routes.nuzlocke.over_cap_boxed",
                    pokemon.getSpecies().getTranslatedName(), pokemon.getLevel(), cap)
                    .withStyle(ChatFormatting.YELLOW));
            return true;
        }
        // If the PC refuses the Pokémon, it goes back into the party so it is not lost; the method
        // then returns false.
        party.add(pokemon);
        return false;
    }

    /**
     * Runs for every capture. The over-cap check applies even when the lock is off; zone
     * bookkeeping runs only with the lock on.
     */
    private static void onCaptured(PokemonCapturedEvent e) {
        if (server == null) return;
        ServerPlayer player = e.getPlayer();
        // Boxing happens before the lock checks, so a freshly caught Pokémon above the cap goes to
        // the PC right away.
        boxIfOverCap(player, e.getPokemon());
        if (!lockEnabled()) return;
        NuzlockeData data = NuzlockeData.get(server);
        // When captureByPokemon returns the record for this exact Pokémon, that record's
        // re-resolved key names the zone.
        NuzlockeData.ZoneRecord record = data.captureByPokemon(player.getUUID(), e.getPokemon().getUuid());
        String zone;
        if (record != null) {
            zone = currentKeyOf(record);
        } else {
            // An unregistered shiny caught under the shiny clause is announced but leaves the
            // zone's record untouched.
            if (shinyClauseAllows(e.getPokemon())) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.shiny_caught",
                        e.getPokemon().getSpecies().getTranslatedName()).withStyle(ChatFormatting.AQUA), false);
                return;
            }
            // With no matching record, the ball's landing position decides the zone.
            Level world = e.getPokeBallEntity().level();
            BlockPos pos = e.getPokeBallEntity().blockPosition();
            zone = zoneKey(world, pos);
            NuzlockeData.ZoneRecord governing = governingRecord(data, player.getUUID(), zone);
            // A capture in a zone that already has a governing record is logged, and that record
            // is then marked as captured with this Pokémon.
            if (governing != null) {
                TalvoZo.LOGGER.warn("[Cobblemon Routes] Capture of {} slipped past the first-encounter lock in spent zone {} (player {}).",
                        e.getPokemon().getUuid(), zone, player.getGameProfile().getName());
                data.setCaptured(governing, e.getPokemon().getUuid());
            } else {
                // An open zone gets a new record that starts out as CAPTURED, anchored at the
                // ball's position.
                data.addRecord(player.getUUID(), new NuzlockeData.ZoneRecord(ZoneState.CAPTURED,
                        e.getPokemon().getUuid(), zone, pos, world.dimension().location().toString(),
                        e.getPokemon().getSpecies().getTranslatedName().getString()));
            }
        }
        // Every non-shiny capture that reaches here, under any of the three branches, announces
        // the zone name.
        player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_captured",
                zoneName(zone)).withStyle(ChatFormatting.GREEN), false);
    }

    private static void onBattleFled(BattleFledEvent e) {
        if (!lockEnabled() || server == null) return;
        // The fleeing actor's player entity is null when that player is not online; nothing is
        // failed then.
        ServerPlayer player = e.getPlayer().getEntity();
        if (player == null) return;
        NuzlockeData data = NuzlockeData.get(server);
        // Every Pokémon on every wild side is passed to failEncounter. A non-null result means it
        // was this player's registered encounter, and the zone is reported as failed.
        for (BattleActor actor : e.getBattle().getActors()) {
            if (actor.getType() != ActorType.WILD) continue;
            for (BattlePokemon battlePokemon : actor.getPokemonList()) {
                NuzlockeData.ZoneRecord record = data.failEncounter(player.getUUID(),
                        battlePokemon.getEffectedPokemon().getUuid());
                if (record != null) {
                    player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_failed_fled",
                            zoneName(currentKeyOf(record))).withStyle(ChatFormatting.RED), false);
                }
            }
        }
    }

    /**
     * Returns the first Pokémon of the first wild actor that has any, or null when there is none.
     */
    private static BattlePokemon firstWildPokemon(PokemonBattle battle) {
        for (BattleActor actor : battle.getActors()) {
            if (actor.getType() == ActorType.WILD && !actor.getPokemonList().isEmpty()) {
                return actor.getPokemonList().get(0);
            }
        }
        return null;
    }

    /**
     * Splits on who fainted. Wild Pokémon may open a catch window or fail encounters, while
     * player-owned Pokémon are flagged dead under permadeath.
     */
    private static void onFainted(PokemonFaintedEvent e) {
        Pokemon pokemon = e.getPokemon();
        if (pokemon.isWild()) {
            if (server == null) return;
            // A defeated wild Pokémon is spared from failing the zone only when a player is
            // battling it, one of them may still catch it, and DefeatedCatch opens a window.
            // Defeat EXP is awarded only then.
            List<ServerPlayer> winners = findWildBattlers(pokemon);
            if (!winners.isEmpty() && encounterAvailable(pokemon, winners) && DefeatedCatch.beginWindow(server, pokemon)) {
                awardDefeatExp(pokemon, winners);
                return;
            }
            // In every other case the faint fails the zone for each player who had this Pokémon
            // registered.
            failWildEncounter(pokemon.getUuid());
            return;
        }
        if (permadeathEnabled() && pokemon.isPlayerOwned()) {
            // The faint timer is pinned at the maximum on every faint of an owned Pokémon, even
            // one already flagged, so it does not recover.
            e.setFaintedTimer(NEVER_WAKE);
            // The flag, message, game-over check and soul-link notice run only on the first death.
            if (!pokemon.getPersistentData().getBoolean(DEAD_KEY)) {
                pokemon.getPersistentData().putBoolean(DEAD_KEY, true);
                pokemon.onChange(null);
                ServerPlayer owner = pokemon.getOwnerPlayer();
                if (owner != null) {
                    owner.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.death",
                            pokemon.getDisplayName(false))
                            .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
                    // The game-over check runs after the flag is set, so this Pokémon already
                    // counts as dead.
                    checkGameOver(owner);
                }
                // SoullockManager is told about every first death, even when the owner is offline.
                SoullockManager.onSoulDeath(server, pokemon.getUuid());
            }
        }
    }

    /** Online players currently in a battle that includes the given wild Pokémon. */
    private static List<ServerPlayer> findWildBattlers(Pokemon wild) {
        // Scans every online player's current battle for an actor holding a Pokémon with the wild
        // one's UUID; the break only leaves that actor's list.
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) return out;
        UUID wildId = wild.getUuid();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            PokemonBattle battle = BattleRegistry.getBattleByParticipatingPlayer(p);
            if (battle == null) continue;
            for (BattleActor actor : battle.getActors()) {
                for (BattlePokemon bp : actor.getPokemonList()) {
                    if (bp.getEffectedPokemon().getUuid().equals(wildId)) {
                        out.add(p);
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Whether any of the winners may still catch the defeated wild Pokémon under the lock. */
    private static boolean encounterAvailable(Pokemon wild, List<ServerPlayer> winners) {
        // With the lock off, or for a shiny under the clause, any winner may catch it.
        if (!lockEnabled()) return true;
        if (shinyClauseAllows(wild)) return true;
        if (server == null) return false;
        PokemonEntity entity = wild.getEntity();
        // Without an entity there is no position to resolve a zone from, so the catch window is
        // refused.
        if (entity == null) return false;
        NuzlockeData data = NuzlockeData.get(server);
        String zone = zoneKey(entity.level(), entity.blockPosition());
        for (ServerPlayer player : winners) {
            // One winner is enough, either because the Pokémon is that winner's registered
            // encounter or because the zone is still open for that winner.
            if (data.isRegisteredEncounter(player.getUUID(), wild.getUuid())
                    || zoneStateAt(data, player.getUUID(), zone) == null) {
                return true;
            }
        }
        return false;
    }

    /** Gives each winner's first non-fainted party Pokémon experience for the defeat. */
    private static void awardDefeatExp(Pokemon wild, List<ServerPlayer> winners) {
        if (winners.isEmpty()) return;
        // The amount is base EXP yield times level divided by 5 with integer division, but at
        // least 1. Yield 64 at level 10 gives 128; yield 3 at level 1 gives 0, raised to 1.
        int amount = Math.max(1, wild.getSpecies().getBaseExperienceYield() * wild.getLevel() / 5);
        ExperienceSource source = new SidemodExperienceSource("cobblemon_routes");
        for (ServerPlayer winner : winners) {
            // Each winner rewards only their first non-fainted party Pokémon. The gain goes
            // through the normal experience events, so boost, cap and sharing still apply.
            for (Pokemon mon : Cobblemon.INSTANCE.getStorage().getParty(winner)) {
                if (mon != null && !mon.isFainted()) {
                    mon.addExperienceWithPlayer(winner, source, amount);
                    break;
                }
            }
        }
    }

    /**
     * Fails every player's record that registered this Pokémon, not just one player's, and
     * notifies those who are online.
     */
    static void failWildEncounter(UUID pokemonUuid) {
        if (!lockEnabled() || server == null) return;
        NuzlockeData data = NuzlockeData.get(server);
        for (NuzlockeData.PlayerRecord lost : data.failEncounterEverywhere(pokemonUuid)) {
            ServerPlayer player = server.getPlayerList().getPlayer(lost.player());
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.zone_failed_faint",
                        zoneName(currentKeyOf(lost.record()))).withStyle(ChatFormatting.RED), false);
            }
        }
    }

    /** Game over once the player owns at least one Pokémon and every one of them is dead. */
    static void checkGameOver(ServerPlayer player) {
        // A player already marked lost is skipped, so the game-over broadcast is not repeated.
        if (!spectatorOnLossEnabled() || server == null) return;
        NuzlockeData data = NuzlockeData.get(server);
        if (data.isLost(player.getUUID())) return;
        // Party then PC are scanned, and the first living Pokémon ends the check. A player who
        // owns nothing is not treated as lost, which spares players before their starter.
        int owned = 0;
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (pokemon != null) {
                owned++;
                if (!isDead(pokemon)) return;
            }
        }
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getPC(player)) {
            if (pokemon != null) {
                owned++;
                if (!isDead(pokemon)) return;
            }
        }
        if (owned == 0) return;
        gameOver(player);
    }

    static void applyWhiteout(ServerPlayer player) {
        // Whiteout does nothing without a server, with Nuzlocke off, or for a player already lost.
        if (player == null || server == null || !nuzlockeOn()) return;
        if (NuzlockeData.get(server).isLost(player.getUUID())) return;
        // Usable means any non-dead Pokémon in party or PC, fainted ones included.
        boolean usable = hasUsablePokemon(player);
        switch (effectiveRules().whiteoutModeEnum()) {
            // GAME_OVER ends the run on any lost battle.
            case GAME_OVER:
                gameOver(player);
                break;
            case TO_NEAREST_CITY:
                // TO_NEAREST_CITY ends the run only when nothing usable is left; otherwise it
                // teleports, and prints the notice only if a city existed.
                if (!usable) {
                    gameOver(player);
                    break;
                }
                if (teleportToNearestCity(player)) {
                    player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.whiteout_city")
                            .withStyle(ChatFormatting.YELLOW), false);
                }
                break;
            case NONE:
                // NONE ends the run only when nothing usable is left and otherwise leaves the
                // player where they are.
                if (!usable) gameOver(player);
                break;
            default:
                break;
        }
    }

    private static boolean hasUsablePokemon(ServerPlayer player) {
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getParty(player)) {
            if (p != null && !isDead(p)) return true;
        }
        for (Pokemon p : Cobblemon.INSTANCE.getStorage().getPC(player)) {
            if (p != null && !isDead(p)) return true;
        }
        return false;
    }

    /**
     * Picks the city with the smallest horizontal squared distance; Y is ignored. The player is
     * moved into the overworld even from another dimension.
     */
    private static boolean teleportToNearestCity(ServerPlayer player) {
        ServerLevel overworld = server.overworld();
        RouteData data = RouteData.get(overworld);
        BlockPos nearest = null;
        double bestSq = Double.MAX_VALUE;
        for (BlockPos city : data.cities()) {
            double dx = city.getX() - player.getX();
            double dz = city.getZ() - player.getZ();
            double sq = dx * dx + dz * dz;
            if (sq < bestSq) {
                bestSq = sq;
                nearest = city;
            }
        }
        // No known cities means no teleport, and the caller prints no notice.
        if (nearest == null) return false;
        BlockPos landing = RouteGenerator.safeSpawnNear(overworld, nearest);
        // Falls back to the block above the city center when no safe spawn is found.
        if (landing == null) landing = nearest.above();
        // Adding 0.5 centres the player on the block; facing is kept.
        player.teleportTo(overworld, landing.getX() + 0.5, landing.getY(), landing.getZ() + 0.5, player.getYRot(),
                player.getXRot());
        return true;
    }

    /**
     * Ends a player's run: marks them lost, switches them to spectator, and alerts everyone
     * online.
     */
    private static void gameOver(ServerPlayer player) {
        // Marking lost first keeps sweepDeadPokemon holding the player in spectator and makes
        // later whiteouts and game-over checks skip them.
        NuzlockeData.get(server).markLost(player.getUUID());
        player.setGameMode(GameType.SPECTATOR);
        player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.game_over")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD), false);
        Component broadcast = Component.translatable("message.cobblemon_routes.nuzlocke.game_over_broadcast",
                player.getGameProfile().getName()).withStyle(ChatFormatting.DARK_RED);
        Component title = Component.translatable("message.cobblemon_routes.nuzlocke.game_over_title")
                .withStyle(ChatFormatting.DARK_RED, ChatFormatting.BOLD);
        // Every online player gets the title, a subtitle with the loser's name and a sound; the
        // same text is also broadcast to chat.
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Packets.send(p, new ClientboundSetTitleTextPacket(title));
            Packets.send(p, new ClientboundSetSubtitleTextPacket(broadcast));
            p.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.MASTER, 0.6F, 0.8F);
        }
        server.getPlayerList().broadcastSystemMessage(broadcast, false);
    }

    /** Once a second: keeps lost players in spectator and dead party Pokémon at 0 HP and fainted. */
    private static void sweepDeadPokemon(MinecraftServer s) {
        // Runs once per 20 counted ticks while permadeath is on.
        if (!permadeathEnabled() || ++tickCounter % 20 != 0) return;
        // The lost-player lookup is only fetched when spectator-on-loss is on; with null data the
        // spectator step is skipped.
        NuzlockeData data = spectatorOnLossEnabled() ? NuzlockeData.get(s) : null;
        for (ServerPlayer player : s.getPlayerList().getPlayers()) {
            // Re-applies spectator to lost players each pass, so switching game modes does not
            // keep a lost player in play.
            if (data != null && data.isLost(player.getUUID()) && !player.isSpectator()) {
                player.setGameMode(GameType.SPECTATOR);
            }
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (pokemon != null && isDead(pokemon)) {
                    // A dead party Pokémon whose health was raised by any route is pushed back to
                    // 0.
                    if (pokemon.getCurrentHealth() > 0) pokemon.setCurrentHealth(0);
                    // A faint timer below one billion is reset to NEVER_WAKE, so timers lowered
                    // elsewhere are restored.
                    if (pokemon.getFaintedTimer() < 1000000000) pokemon.setFaintedTimer(NEVER_WAKE);
                }
            }
        }
    }

    /** Once a second: boxes party Pokémon above the level cap. */
    private static void sweepOverCapPokemon(MinecraftServer s) {
        // Acts every 20th tick, and only while Nuzlocke and aboveLevelCapToPc are on.
        if (++overCapTick % 20 != 0 || !nuzlockeOn() || !effectiveRules().aboveLevelCapToPc()) return;
        for (ServerPlayer player : s.getPlayerList().getPlayers()) {
            int cap = effectiveLevelCap(player);
            if (cap <= 0) continue;
            // Over-cap Pokémon are collected first and boxed afterwards, so the party is not
            // changed while it is being iterated. The list is created only when something is over
            // the cap.
            List<Pokemon> overCap = null;
            for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                if (pokemon != null && pokemon.getLevel() > cap) {
                    if (overCap == null) overCap = new ArrayList<>();
                    overCap.add(pokemon);
                }
            }
            if (overCap != null) {
                for (Pokemon pokemon : overCap) {
                    boxIfOverCap(player, pokemon);
                }
            }
        }
    }

    /**
     * True only while Nuzlocke and the pcOnlyAtBlock rule are both on.
     */
    public static boolean pcOnlyAtBlock() {
        return nuzlockeOn() && effectiveRules().pcOnlyAtBlock();
    }

    /** Whether remote PC access is refused; tells the player when it is. */
    public static boolean blockRemotePcLink(UUID playerId) {
        // Returns true whenever remote access is refused, even when no online player could be
        // told.
        if (!pcOnlyAtBlock()) return false;
        if (server != null && playerId != null) {
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.cobblemon_routes.nuzlocke.pc_only")
                        .withStyle(ChatFormatting.RED), false);
            }
        }
        return true;
    }

    /**
     * Zone key for a position. In the overworld: nearest city within range, then nearest route
     * within range, then the structure there, then the area region; otherwise the dimension's
     * wilderness.
     */
    static String zoneKey(Level world, BlockPos pos) {
        // Route, city, structure and region zones exist only in the overworld. Any other
        // dimension, or no running server, yields the dimension's wilderness key.
        if (server != null && world instanceof ServerLevel sw && sw == server.overworld()) {
            RouteData routes = RouteData.get(sw);
            BlockPos nearestCity = null;
            double bestCitySq = Double.MAX_VALUE;
            // Squared horizontal distances avoid square roots; only the comparison against the
            // squared radius matters.
            for (BlockPos city : routes.cities()) {
                double dx = city.getX() - pos.getX();
                double dz = city.getZ() - pos.getZ();
                double sq = dx * dx + dz * dz;
                if (sq < bestCitySq) {
                    bestCitySq = sq;
                    nearestCity = city;
                }
            }
            String nearestRoute = null;
            double bestRouteSq = Double.MAX_VALUE;
            for (RouteData.NamedRoute route : routes.completedNamedRoutes()) {
                // Distance to each completed route segment is squared too, matching the squared
                // limit below.
                double sq = RouteTracker.distToSegmentSq(pos, route.a(), route.b());
                if (sq < bestRouteSq) {
                    bestRouteSq = sq;
                    nearestRoute = RouteData.edgeKey(route.a(), route.b());
                }
            }
            // A city wins over a route. A position 50 blocks from a city center (2500 ≤ 4096) and
            // 10 from a route is in the city zone.
            if (nearestCity != null && bestCitySq <= (double) CITY_ZONE_RADIUS * CITY_ZONE_RADIUS) {
                // The key embeds the city's packed position, which zonePosition and zoneName
                // decode again.
                return "city|" + nearestCity.asLong();
            }
            // Within 32 blocks of the nearest route, squared 1024, the route's edge key names the
            // zone.
            if (nearestRoute != null && bestRouteSq <= (double) ROUTE_ZONE_DISTANCE * ROUTE_ZONE_DISTANCE) {
                return "route|" + nearestRoute;
            }
            // Any structure piece containing the position counts. The key adds the structure id
            // and the packed center of its bounding box, so two instances of one structure are
            // separate zones.
            StructureStart start = sw.structureManager().getStructureWithPieceAt(pos, entry -> true);
            if (start != StructureStart.INVALID_START) {
                ResourceLocation id = sw.registryAccess().registryOrThrow(Registries.STRUCTURE)
                        .getKey(start.getStructure());
                if (id != null) {
                    return "structure|" + id + "|" + start.getBoundingBox().getCenter().asLong();
                }
            }
            // Region lookup takes chunk coordinates. WILD means the position lies in no region.
            long region = RouteTracker.regions(routes, routes.cities(), routes.completedNamedRoutes())
                    .regionOf(pos.getX() >> 4, pos.getZ() >> 4);
            // A position in a region gets an area key with the region's id.
            if (region != AreaRegions.WILD) {
                return "area|" + region;
            }
        }
        // For example minecraft:overworld|wilderness; zoneName treats any key ending in
        // |wilderness as wilderness.
        return world.dimension().location() + "|wilderness";
    }

    /** A representative position for a zone key, or null if it has none or can't be parsed. */
    static BlockPos zonePosition(String zoneKey) {
        // Decodes the formats zoneKey produces. Any parse failure, such as a missing separator or
        // a bad number, is caught below as a RuntimeException and gives null.
        try {
            if (zoneKey.startsWith("city|")) {
                return BlockPos.of(Long.parseLong(zoneKey.substring("city|".length())));
            }
            if (zoneKey.startsWith("route|")) {
                String key = zoneKey.substring("route|".length());
                // Route keys are two packed positions joined by '_'. The result is the integer
                // midpoint in X and Z with the higher Y, so (0,64,0) and (100,70,50) give
                // (50,70,25).
                int sep = key.indexOf('_');
                BlockPos a = BlockPos.of(Long.parseLong(key.substring(0, sep)));
                BlockPos b = BlockPos.of(Long.parseLong(key.substring(sep + 1)));
                return new BlockPos((a.getX() + b.getX()) / 2, Math.max(a.getY(), b.getY()), (a.getZ() + b.getZ()) / 2);
            }
            if (zoneKey.startsWith("structure|")) {
                String[] parts = zoneKey.split("\\|");
                // The third field of a structure key is the packed bounding-box center.
                return BlockPos.of(Long.parseLong(parts[2]));
            }
            if (!zoneKey.startsWith("area|")) return null;
            // Area ids are turned into a position by AreaRegions.
            return AreaRegions.canonicalBlockPos(Long.parseLong(zoneKey.substring("area|".length())), 64);
        } catch (RuntimeException e) {
            // Unparseable keys, and wilderness keys, have no representative position.
            return null;
        }
    }

    /** Display name for a zone key. */
    static Component zoneName(String zoneKey) {
        // City keys use the name RouteData gives the city, falling back to Town without a server
        // or with a bad number.
        if (zoneKey.startsWith("city|")) {
            if (server != null) {
                try {
                    BlockPos city = BlockPos.of(Long.parseLong(zoneKey.substring("city|".length())));
                    return Component.literal(RouteData.get(server.overworld()).nameOf(city));
                } catch (NumberFormatException e) {
                    // fall through to the generic name
                }
            }
            return Component.literal("Town");
        }
        if (zoneKey.startsWith("route|")) {
            if (server != null) {
                // Route keys use RouteData's name for the edge, falling back to Route.
                String name = RouteData.get(server.overworld()).routeNameByKey(zoneKey.substring("route|".length()));
                if (name != null) return Component.literal(name);
            }
            return Component.literal("Route");
        }
        if (zoneKey.startsWith("structure|")) {
            String[] parts = zoneKey.split("\\|");
            // Structure keys are shown by their id's path with the first letter capitalised and
            // underscores as spaces, so village_plains becomes Village plains.
            ResourceLocation id = parts.length > 1 ? ResourceLocation.tryParse(parts[1]) : null;
            if (id == null) return Component.literal(zoneKey);
            String path = id.getPath();
            String pretty = Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
            return Component.literal(pretty);
        }
        // Area keys use the area's stored name, or the wilderness text when there is none.
        if (zoneKey.startsWith("area|")) {
            if (server != null) {
                try {
                    String name = RouteData.get(server.overworld())
                            .areaName(Long.parseLong(zoneKey.substring("area|".length())));
                    if (name != null) return Component.literal(name);
                } catch (NumberFormatException e) {
                    // fall through to the generic name
                }
            }
            return Component.translatable("message.cobblemon_routes.zone.wilderness");
        }
        if (zoneKey.endsWith("|wilderness")) {
            return Component.translatable("message.cobblemon_routes.zone.wilderness");
        }
        // Any other key is read as a biome id after the first '|', giving a biome translation key:
        // x|minecraft:plains becomes biome.minecraft.plains.
        int separator = zoneKey.indexOf('|');
        String biomeId = separator >= 0 ? zoneKey.substring(separator + 1) : zoneKey;
        ResourceLocation id = ResourceLocation.tryParse(biomeId);
        if (id == null) return Component.literal(biomeId);
        return Component.translatable("biome." + id.getNamespace() + "." + id.getPath());
    }
}
