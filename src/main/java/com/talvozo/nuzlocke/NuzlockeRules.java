/*
 * Holds the world's rule values in one CompoundTag keyed by ConfigOptions names, created from a
 * config instance (fromConfig) or a saved tag (fromNbt). fromNbt copies legacy camelCase keys to
 * current names and keeps only known options, while sanitized validates values by passing them
 * through a fresh config. The with methods copy the tag and return a new instance, so shared
 * instances are never edited. Reads fall back to DEFAULTS for a missing key. Enum accessors parse
 * the stored string and return a fixed constant when it names no constant.
 */
package com.talvozo.nuzlocke;

import com.talvozo.config.TalvoZoConfig;
import com.talvozo.config.ConfigOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/**
 * Immutable snapshot of the world's Nuzlocke rules, persisted inside the save.
 * Stored as an NBT compound keyed by {@link ConfigOptions} option names.
 * Missing keys fall back to the config defaults.
 */
public final class NuzlockeRules {

    /** Legacy camelCase key → current option name — used to migrate old worlds. */
    private static final Map<String, String> LEGACY_KEYS = Map.ofEntries(
            Map.entry("nuzlocke", "enable_nuzlocke"), Map.entry("encounterLock", "nuzlocke_first_encounter_lock"),
            Map.entry("healingMode", "healing_mode"), Map.entry("starterMode", "starter_selection_mode"),
            Map.entry("starterLevel", "nuzlocke_starter_level"), Map.entry("sharedExp", "enable_global_exp_share"),
            Map.entry("expPerKnockout", "mid_battle_exp_enabled"), Map.entry("expBoost", "nuzlocke_exp_boost"),
            Map.entry("routeGeneration", "enable_route_generation"), Map.entry("pcOnlyAtBlock", "nuzlocke_pc_only_at_block"),
            Map.entry("maxConnections", "max_route_connections"), Map.entry("connectAllStructures", "connect_all_structures"),
            Map.entry("routeTrainers", "route_trainers"), Map.entry("shinyClause", "nuzlocke_shiny_clause"),
            Map.entry("noForfeit", "nuzlocke_no_forfeit"), Map.entry("requireNicknames", "require_nicknames"),
            Map.entry("zoneHud", "nuzlocke_zone_hud"),
            Map.entry("enableSoullock", "enable_soullock"), Map.entry("preventLoneCombat", "prevent_lone_combat"),
            Map.entry("soullockMaxPlayers", "soullock_max_players"),
            Map.entry("soullockRequestSeconds", "soullock_request_seconds"));

    /** Fallback defaults, taken from a fresh config instance. */
    public static final NuzlockeRules DEFAULTS = fromConfig(new TalvoZoConfig());

    /**
     * Leaves the class only as copies made by toNbt.
     */
    private final CompoundTag values;

    private NuzlockeRules(CompoundTag values) {
        this.values = values;
    }

    /** Builds the snapshot straight from a config instance. */
    public static NuzlockeRules fromConfig(TalvoZoConfig cfg) {
        return new NuzlockeRules(ConfigOptions.snapshot(cfg));
    }

    public CompoundTag toNbt() {
        // Returns a copy, so a caller editing the tag cannot change this instance.
        return this.values.copy();
    }

    public static NuzlockeRules fromNbt(CompoundTag nbt) {
        // map legacy camelCase keys to current option names
        CompoundTag in = nbt.copy();
        for (Map.Entry<String, String> legacy : LEGACY_KEYS.entrySet()) {
            // A current-name key wins when both names are present; a tag holding only
            // healingMode:NONE ends up with healing_mode set to NONE.
            if (!in.contains(legacy.getValue()) && in.contains(legacy.getKey())) {
                in.put(legacy.getValue(), in.get(legacy.getKey()));
            }
        }
        // keep only keys that are known options
        CompoundTag out = new CompoundTag();
        // Keys that no ConfigOptions option names are dropped here, so obsolete rules vanish on
        // the next save.
        for (ConfigOptions.Option o : ConfigOptions.all()) {
            if (in.contains(o.name())) {
                out.put(o.name(), in.get(o.name()));
            }
        }
        return new NuzlockeRules(out);
    }

    /** Round-trips through a config instance so every rule gets clamped/validated. */
    public NuzlockeRules sanitized() {
        // A fresh config supplies defaults for keys this snapshot lacks, apply overwrites them
        // with the stored values, and the result is re-snapshotted from the config.
        TalvoZoConfig cfg = new TalvoZoConfig();
        ConfigOptions.apply(this.values, cfg);
        return fromConfig(cfg);
    }

    // --- generic typed access, falling back to DEFAULTS for missing keys ---

    public boolean bool(String key) {
        // When neither this snapshot nor DEFAULTS holds the key, CompoundTag returns its zero
        // value: false here, 0 or 0f for numbers and the empty string for str.
        return (this.values.contains(key) ? this.values : DEFAULTS.values).getBoolean(key);
    }

    public int intVal(String key) {
        return (this.values.contains(key) ? this.values : DEFAULTS.values).getInt(key);
    }

    public float floatVal(String key) {
        return (this.values.contains(key) ? this.values : DEFAULTS.values).getFloat(key);
    }

    public String str(String key) {
        return (this.values.contains(key) ? this.values : DEFAULTS.values).getString(key);
    }

    public List<String> strList(String key) {
        // getList returns an empty list when the tag is missing or holds another element type; the
        // result is a new mutable list each call.
        ListTag entries = (this.values.contains(key) ? this.values : DEFAULTS.values).getList(key, Tag.TAG_STRING);
        List<String> out = new ArrayList<>(entries.size());
        for (int i = 0; i < entries.size(); i++) {
            out.add(entries.getString(i));
        }
        return out;
    }

    public NuzlockeRules with(String key, boolean v) {
        // Copies before writing, so the receiver stays unchanged and calls can be chained, as
        // NuzlockeSetup does for the hardcore ruleset.
        CompoundTag c = this.values.copy();
        c.putBoolean(key, v);
        return new NuzlockeRules(c);
    }

    public NuzlockeRules with(String key, int v) {
        CompoundTag c = this.values.copy();
        c.putInt(key, v);
        return new NuzlockeRules(c);
    }

    public NuzlockeRules with(String key, float v) {
        CompoundTag c = this.values.copy();
        c.putFloat(key, v);
        return new NuzlockeRules(c);
    }

    public NuzlockeRules with(String key, String v) {
        CompoundTag c = this.values.copy();
        c.putString(key, v);
        return new NuzlockeRules(c);
    }

    public NuzlockeRules withStrings(String key, List<String> v) {
        CompoundTag c = this.values.copy();
        // Replaces any existing list under this key as a whole rather than appending to it.
        ListTag entries = new ListTag();
        for (String s : v) {
            entries.add(StringTag.valueOf(s));
        }
        c.put(key, entries);
        return new NuzlockeRules(c);
    }

    // --- typed accessors ---

    public boolean nuzlocke() {
        return bool("enable_nuzlocke");
    }

    public boolean encounterLock() {
        return bool("nuzlocke_first_encounter_lock");
    }

    public String healingMode() {
        return str("healing_mode");
    }

    public String starterMode() {
        return str("starter_selection_mode");
    }

    public int starterLevel() {
        return intVal("nuzlocke_starter_level");
    }

    public boolean sharedExp() {
        return bool("enable_global_exp_share");
    }

    public boolean expPerKnockout() {
        return bool("mid_battle_exp_enabled");
    }

    /** Boost multiplier, derived from the exp boost tier. */
    public int expBoost() {
        // A stored tier name that does not parse falls back to X1, so the multiplier comes from
        // that tier.
        return expBoostTierEnum().multiplier;
    }

    public boolean routeGeneration() {
        return bool("enable_route_generation");
    }

    public boolean pcOnlyAtBlock() {
        return bool("nuzlocke_pc_only_at_block");
    }

    public int maxConnections() {
        return intVal("max_route_connections");
    }

    public boolean connectAllStructures() {
        return bool("connect_all_structures");
    }

    public boolean routeTrainers() {
        return bool("route_trainers");
    }

    public boolean shinyClause() {
        return bool("nuzlocke_shiny_clause");
    }

    /** Level-cap catch rule: Pokémon above the current cap go to the PC. */
    public boolean aboveLevelCapToPc() {
        // No legacy camelCase key maps to this option, so worlds migrated from the old format get
        // the default.
        return bool("nuzlocke_above_level_cap_to_pc");
    }

    public boolean noForfeit() {
        return bool("nuzlocke_no_forfeit");
    }

    public boolean requireNicknames() {
        return bool("require_nicknames");
    }

    public boolean zoneHud() {
        return bool("nuzlocke_zone_hud");
    }

    /**
     * Derived from {@code defeated_catch_window}: OFF means disabled, otherwise the
     * window lasts {@link #defeatedCatchSeconds()}.
     */
    public boolean defeatedCatch() {
        // An unparsable window name falls back to S60, not OFF, so junk input leaves the defeated
        // catch enabled.
        return defeatedCatchWindowEnum() != TalvoZoConfig.DefeatedCatchWindow.OFF;
    }

    public int defeatedCatchSeconds() {
        return defeatedCatchWindowEnum().seconds;
    }

    public boolean enableSoullock() {
        return bool("enable_soullock");
    }

    public boolean preventLoneCombat() {
        return bool("prevent_lone_combat");
    }

    public int soullockMaxPlayers() {
        return intVal("soullock_max_players");
    }

    public int soullockRequestSeconds() {
        return intVal("soullock_request_seconds");
    }

    // --- typed access to the enum-valued rules (safe defaults on junk input) ---

    public TalvoZoConfig.HealingMode healingModeEnum() {
        // An empty string, which a key missing from both snapshots yields, also lands here and
        // gives ALL.
        try {
            return TalvoZoConfig.HealingMode.valueOf(healingMode());
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.HealingMode.ALL;
        }
    }

    public TalvoZoConfig.StarterSelectionMode starterModeEnum() {
        try {
            return TalvoZoConfig.StarterSelectionMode.valueOf(starterMode());
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.StarterSelectionMode.MIX;
        }
    }

    public TalvoZoConfig.ZoneNotification zoneNotificationEnum() {
        try {
            return TalvoZoConfig.ZoneNotification.valueOf(str("zone_notification"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.ZoneNotification.TOAST;
        }
    }

    public TalvoZoConfig.DefeatedCatchWindow defeatedCatchWindowEnum() {
        try {
            return TalvoZoConfig.DefeatedCatchWindow.valueOf(str("defeated_catch_window"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.DefeatedCatchWindow.S60;
        }
    }

    public TalvoZoConfig.RouteTrainerDensity routeTrainerDensityEnum() {
        try {
            return TalvoZoConfig.RouteTrainerDensity.valueOf(str("route_trainer_density"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.RouteTrainerDensity.MEDIUM;
        }
    }

    /**
     * The key is passed in, so several illumination options share this parser and its RANDOM
     * fallback.
     */
    public TalvoZoConfig.RouteIllumination routeIlluminationEnum(String field) {
        try {
            return TalvoZoConfig.RouteIllumination.valueOf(str(field));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.RouteIllumination.RANDOM;
        }
    }

    public TalvoZoConfig.StarterShiny starterShinyEnum() {
        try {
            return TalvoZoConfig.StarterShiny.valueOf(str("starter_shiny"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.StarterShiny.YES;
        }
    }

    public TalvoZoConfig.ExpBoostTier expBoostTierEnum() {
        try {
            return TalvoZoConfig.ExpBoostTier.valueOf(str("nuzlocke_exp_boost"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.ExpBoostTier.X1;
        }
    }

    public TalvoZoConfig.WhiteoutMode whiteoutModeEnum() {
        try {
            return TalvoZoConfig.WhiteoutMode.valueOf(str("whiteout_mode"));
        } catch (IllegalArgumentException e) {
            return TalvoZoConfig.WhiteoutMode.GAME_OVER;
        }
    }
}
