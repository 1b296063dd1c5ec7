package com.talvozo.route;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Optional, fully reflective bridge to RCTMod (classic trainer battles via right-click).
 * Reflection means the mod runs with RCTMod absent: anything that fails to resolve
 * turns the call into a no-op instead of throwing.
 */
public final class RctBridge {

    private RctBridge() {}

    /**
     * Set before the lookup so a failed lookup is never retried; the Method fields then stay null
     * for the whole run.
     */
    private static boolean resolved;
    private static Method getState;
    private static Method getLevelCap;
    private static List<String> trainerIds;   // cached eligible trainer ids; null until cached
    private static void resolve() {
        if (resolved) return;
        resolved = true;
        try {
            Class<?> psCls = Class.forName("com.gitlab.srcmc.rctmod.api.data.sync.PlayerState");
            getState = psCls.getMethod("get", Player.class);
            getLevelCap = psCls.getMethod("getLevelCap");
        } catch (Throwable ignored) {
            // RCTMod not present — every call site no-ops.
        }
    }

    public static boolean isPresent() {
        resolve();
        // Both methods must have resolved. A partial match counts as absent.
        return getState != null && getLevelCap != null;
    }

    /** The player's level cap, or 0 when unknown. */
    public static int levelCap(ServerPlayer player) {
        resolve();
        if (getState == null || getLevelCap == null || player == null) return 0;
        try {
            Object state = getState.invoke(null, player);
            if (state == null) return 0;
            // A null or non-Integer result throws inside the try, so it also reports 0.
            return (Integer) getLevelCap.invoke(state);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    //   Route trainers (classic one-on-one, right-click battle)
    // ─────────────────────────────────────────────────────────────────────

    /** RCTMod TrainerManager, or null. */
    private static Object trainerManager() {
        // Looked up on every call, never cached, so a manager that becomes available later is
        // still found.
        try {
            Class<?> rctCls = Class.forName("com.gitlab.srcmc.rctmod.api.RCTMod");
            Object rct = rctCls.getMethod("getInstance").invoke(null);
            return rct == null ? null : rct.getClass().getMethod("getTrainerManager").invoke(rct);
        } catch (Throwable t) {
            return null;
        }
    }

    /** Marker substrings of boss-type ids, matched against {@code TrainerType.id()}. */
    private static final String[] BOSS_TYPE_MARKERS = {"leader", "e4", "elite", "champ", "league", "gym"};

    /** Routes place ordinary trainers, not bosses. Hard rule: the type id must not name a boss
     *  type. Soft rule (pass 1): {@code spawnWeightFactor > 0}. Fails open: an unknown id
     *  stays eligible. */
    private static boolean eligibleRouteTrainer(Object tm, String id, boolean requireSpawnWeight) {
        if (tm == null) return true;   // unverifiable — treat as eligible
        try {
            Object data = tm.getClass().getMethod("getData", String.class).invoke(tm, id);
            if (data == null) return true;
            Object type = data.getClass().getMethod("getType").invoke(data);
            // Substring match on the lowercased type id, so an id such as "gym_leader" is rejected
            // by both "gym" and "leader".
            String typeId = String.valueOf(type.getClass().getMethod("id").invoke(type))
                    .toLowerCase(Locale.ROOT);
            for (String marker : BOSS_TYPE_MARKERS) {
                if (typeId.contains(marker)) return false;
            }
            // Only pass 1 applies this check. A weight of 0 or below excludes the trainer there.
            if (requireSpawnWeight
                    && ((Number) data.getClass().getMethod("getSpawnWeightFactor").invoke(data)).floatValue() <= 0f) {
                return false;
            }
            return true;
        } catch (Throwable t) {
            // Any reflective failure leaves the id eligible, matching the fail-open rule.
            return true;
        }
    }

    /** Ids of EVERY registered trainer, bosses included, read from the first rctapi instance. */
    private static List<String> registeredIds() {
        List<String> out = new ArrayList<>();
        try {
            Class<?> rctApiCls = Class.forName("com.gitlab.srcmc.rctapi.api.RCTApi");
            Object instances = rctApiCls.getMethod("getInstances").invoke(null);
            // The instances are treated as a Stream and only the first entry's value is used as
            // the api.
            Optional<?> first = (Optional<?>) Stream.class
                    .getMethod("findFirst").invoke(instances);
            if (first.isPresent()) {
                Object api = ((Map.Entry<?, ?>) first.get()).getValue();
                Object reg = api.getClass().getMethod("getTrainerRegistry").invoke(api);
                Object ids = reg.getClass().getMethod("getIds").invoke(reg);
                // A non-Collection result leaves the list empty.
                if (ids instanceof Collection<?> c) {
                    for (Object id : c) out.add(String.valueOf(id));
                }
            }
        } catch (Throwable ignored) {
            // Registry unreachable — no trainer ids.
        }
        return out;
    }

    /** Eligible trainer ids. Pass 1 requires {@code spawnWeightFactor > 0}; if that leaves
     *  nothing, fall back to the boss-type-only rule. The result is cached only when it is
     *  non-empty and the trainer manager was available. */
    private static List<String> trainerIds() {
        if (trainerIds != null) return trainerIds;
        Object tm = trainerManager();
        List<String> all = registeredIds();
        List<String> pool = new ArrayList<>();
        for (String id : all) if (eligibleRouteTrainer(tm, id, true)) pool.add(id);
        // The fallback runs only when the registry had ids but none passed pass 1.
        if (pool.isEmpty() && !all.isEmpty()) {
            for (String id : all) if (eligibleRouteTrainer(tm, id, false)) pool.add(id);
        }
        // Without a manager every id passed unchecked, bosses included, so that pool is not kept.
        // An empty pool is not kept either, so later calls retry once trainers load.
        if (!pool.isEmpty() && tm != null) trainerIds = pool;
        return pool;
    }

    /** Make {@code mob} a route trainer: assign a random eligible trainer id if it has none.
     *  No-op when RCTMod is absent or no trainers are loaded. */
    public static void configureTrainer(Entity mob) {
        if (mob == null) return;
        try {
            Object existing = mob.getClass().getMethod("getTrainerId").invoke(mob);
            // A null or empty id counts as "no trainer yet" and gets a new one.
            if (existing instanceof String s && !s.isEmpty()) {
                return;   // already a trainer — keep it
            }
            List<String> ids = trainerIds();
            if (ids.isEmpty()) return;
            // Math.random() is in [0, 1), so the index is always 0..size-1. For example, size 5
            // and 0.99 give 4.
            String id = ids.get((int) (Math.random() * ids.size()));
            mob.getClass().getMethod("setTrainerId", String.class).invoke(mob, id);
        } catch (Throwable ignored) {
            // Reflective drift — the trainer just stays decorative.
        }
    }

    /**
     * The trainer's LEAD Cobblemon as a spec string
     * {@code "<species> level=<n> uncatchable"} plus {@code " shiny"} when shiny,
     * or {@code null} when the trainer has no usable lead or RCTMod isn't loaded.
     */
    public static String leadPokemonSpec(Entity mob) {
        try {
            Object id = mob.getClass().getMethod("getTrainerId").invoke(mob);
            if (!(id instanceof String tid) || tid.isEmpty()) return null;
            Object tm = trainerManager();
            if (tm == null) return null;
            Object data = tm.getClass().getMethod("getData", String.class).invoke(tm, tid);
            if (data == null) return null;
            Object team = data.getClass().getMethod("getTrainerTeam").invoke(data);
            if (team == null) return null;
            Object members = team.getClass().getMethod("getTeam").invoke(team);
            if (!(members instanceof List<?> list) || list.isEmpty()) return null;
            Object lead = list.get(0);
            Object species = lead.getClass().getMethod("getSpecies").invoke(lead);
            if (!(species instanceof String s) || s.isBlank()) return null;
            int level = ((Number) lead.getClass().getMethod("getLevel").invoke(lead)).intValue();
            boolean shiny = (Boolean) lead.getClass().getMethod("isShiny").invoke(lead);
            // Level is clamped to at least 1 and species is trimmed. For example, " pikachu " at
            // level 0, shiny, gives "pikachu level=1 uncatchable shiny".
            StringBuilder spec = new StringBuilder(s.trim())
                    .append(" level=").append(Math.max(1, level))
                    .append(" uncatchable");
            if (shiny) spec.append(" shiny");
            return spec.toString();
        } catch (Throwable ignored) {
            return null;
        }
    }

    /** True while {@code mob} is already in a battle. */
    public static boolean isInBattle(Entity mob) {
        try {
            return (Boolean) mob.getClass().getMethod("isInBattle").invoke(mob);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean canBattle(Entity mob, ServerPlayer player) {
        try {
            // getMethod needs the exact declared parameter type, here Entity. A null or
            // non-Boolean result yields false.
            return (Boolean) mob.getClass().getMethod("couldBattleAgainst", Entity.class).invoke(mob, player);
        } catch (Throwable ignored) {
            return false;   // can't tell ⇒ treat as not battleable
        }
    }

    public static boolean startBattle(Entity mob, ServerPlayer player) {
        try {
            // True only means the call did not throw. It does not confirm a battle began.
            mob.getClass().getMethod("startBattleWith", Player.class).invoke(mob, player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }
}
