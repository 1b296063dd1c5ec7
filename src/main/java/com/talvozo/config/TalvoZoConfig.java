/*
 * Holds the mod's settings as public instance fields with inline defaults, each tagged with a
 * config category and, for bounded integers, a BoundedDiscrete range. ConfigOptions reflects over
 * these fields to build its option index. A field's Java type decides how it is stored, its
 * category annotation decides its tab, and its BoundedDiscrete range decides how apply clamps
 * incoming values. Several enums carry a number per constant, read by callers instead of the
 * ordinal. validatePostLoad runs at the end of ConfigOptions.apply to put back defaults for fields
 * left null or blank.
 */
package com.talvozo.config;

import java.util.ArrayList;
import java.util.List;

import me.shedaniel.autoconfig.ConfigData;
import me.shedaniel.autoconfig.annotation.Config;
import me.shedaniel.autoconfig.annotation.ConfigEntry;

/**
 * Cobblemon Routes configuration.
 */
@Config(name = "cobblemon_routes")
public class TalvoZoConfig implements ConfigData {

    /**
     * Enum fields are stored in NBT by constant name, so renaming a constant makes older saved
     * values fall back to that enum's first constant through parseEnum.
     */
    public enum StarterSelectionMode {
        NORMAL,
        RANDOM,
        MIX
    }

    public enum StarterShiny { NO, YES, ALWAYS }
    public enum HealingMode { ALL, MACHINES_ONLY, ITEMS_ONLY, NONE }
    public enum ZoneNotification { OFF, TOAST, ANNOUNCEMENT, CHAT }

    /**
     * seconds gives the window length per constant, with OFF mapped to 0 rather than left without
     * a value.
     */
    public enum DefeatedCatchWindow { OFF(0), S10(10), S30(30), S60(60), S120(120); public final int seconds;
        DefeatedCatchWindow(int s) { this.seconds = s; }
    }

    /**
     * multiplier is the numeric factor for each tier; the default X1 gives 1.
     */
    public enum ExpBoostTier {
        X1(1), X5(5), X10(10), X15(15), X20(20), X30(30), X40(40), X50(50);
        public final int multiplier;
        ExpBoostTier(int m) { this.multiplier = m; }
    }

    /**
     * spacing falls as density rises: LOW carries 256 and BRUTAL 48, so a denser setting means a
     * smaller spacing value.
     */
    public enum RouteTrainerDensity {
        LOW(256), MEDIUM(160), HIGH(96), BRUTAL(48);
        public final int spacing;
        RouteTrainerDensity(int s) { this.spacing = s; }
    }

    public enum RouteIllumination { RANDOM, ON, OFF }

    public enum WhiteoutMode { GAME_OVER, TO_NEAREST_CITY, NONE }

    // ── World Generation ───────────────────────────────────────
    @ConfigEntry.Category("worldgen")
    public boolean enable_route_generation = true;

    /**
     * A plain String, so apply may set it blank; validatePostLoad turns null or blank back into
     * "random".
     */
    @ConfigEntry.Category("worldgen")
    public String path_block_material = "random";

    @ConfigEntry.Category("worldgen")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public RouteIllumination route_surface_illumination = RouteIllumination.RANDOM;
    @ConfigEntry.Category("worldgen")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public RouteIllumination route_cave_illumination    = RouteIllumination.RANDOM;
    @ConfigEntry.Category("worldgen")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public RouteIllumination route_underwater_illumination = RouteIllumination.RANDOM;

    /**
     * Being a List makes this a STRING_LIST option; the mutable ArrayList default can be edited in
     * place, while apply swaps in a new list of strings.
     */
    @ConfigEntry.Category("worldgen")
    public List<String> route_city_structure_tags = new ArrayList<>(List.of(
            "minecraft:village", "bca:villages"
    ));

    @ConfigEntry.Category("worldgen")
    public boolean connect_all_structures = false;

    /**
     * These bounds are what ConfigOptions.apply clamps to: an incoming 7 becomes 5 and an incoming
     * 0 becomes 1.
     */
    @ConfigEntry.Category("worldgen")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 5)
    public int max_route_connections = 2;

    @ConfigEntry.Category("worldgen")
    public boolean route_loop_closing = true;

    @ConfigEntry.Category("worldgen")
    public boolean gyms_adjacent_to_cities = true;

    @ConfigEntry.Category("worldgen")
    public boolean spawn_in_city = true;

    // ── Nuzlocke Rules ─────────────────────────────────────────
    @ConfigEntry.Category("nuzlocke")
    public boolean enable_nuzlocke = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_first_encounter_lock = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_zone_hud = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_above_level_cap_to_pc = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_shiny_clause = true;

    /**
     * Clamped to 1..25 on apply.
     */
    @ConfigEntry.Category("nuzlocke")
    @ConfigEntry.BoundedDiscrete(min = 1, max = 25)
    public int nuzlocke_starter_level = 5;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_pc_only_at_block = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean require_nicknames = true;

    // Starter selection
    @ConfigEntry.Category("starter")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public StarterSelectionMode starter_selection_mode = StarterSelectionMode.MIX;

    /**
     * Each of these booleans becomes a separate BOOLEAN option in the starter tab, stored and
     * applied without bounds.
     */
    @ConfigEntry.Category("starter") public boolean starter_random_no_legendary   = true;
    @ConfigEntry.Category("starter") public boolean starter_random_no_paradox     = true;
    @ConfigEntry.Category("starter") public boolean starter_random_no_ultra_beast = true;
    @ConfigEntry.Category("starter") public boolean starter_random_no_typical_starters = false;

    @ConfigEntry.Category("starter")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public StarterShiny starter_shiny = StarterShiny.YES;

    /**
     * The tab comes from the annotation, not from position in the source, so this field belongs to
     * nuzlocke even though it follows the starter fields.
     */
    @ConfigEntry.Category("nuzlocke")
    public boolean disable_combat_inventory = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_no_forfeit = true;

    @ConfigEntry.Category("nuzlocke")
    public boolean nuzlocke_allow_revival_blessing = true;

    // ── Experience ─────────────────────────────────────────────
    @ConfigEntry.Category("experience")
    public boolean mid_battle_exp_enabled = true;

    @ConfigEntry.Category("experience")
    public boolean enable_global_exp_share = true;

    @ConfigEntry.Category("experience")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public ExpBoostTier nuzlocke_exp_boost = ExpBoostTier.X1;

    // ── SoulLock ───────────────────────────────────────────────
    @ConfigEntry.Category("soullock")
    public boolean enable_soullock = true;

    @ConfigEntry.Category("soullock")
    public boolean prevent_lone_combat = true;

    /**
     * Clamped to 2..4 on apply.
     */
    @ConfigEntry.Category("soullock")
    @ConfigEntry.BoundedDiscrete(min = 2, max = 4)
    public int soullock_max_players = 4;

    /**
     * Clamped to 15..600 on apply; an incoming 5 is raised to 15.
     */
    @ConfigEntry.Category("soullock")
    @ConfigEntry.BoundedDiscrete(min = 15, max = 600)
    public int soullock_request_seconds = 120;

    // ── Gameplay ───────────────────────────────────────────────
    @ConfigEntry.Category("gameplay")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public ZoneNotification zone_notification = ZoneNotification.TOAST;

    @ConfigEntry.Category("gameplay")
    public boolean xaero_chunk_paint = true;

    /**
     * This and the two opacity fields after it are hidden from the per-category tabs by
     * ConfigOptions, yet they are still snapshotted and applied, clamped to 0..100.
     */
    @ConfigEntry.Category("gameplay")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int chunk_paint_city_opacity = 13;

    @ConfigEntry.Category("gameplay")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int chunk_paint_route_opacity = 13;

    @ConfigEntry.Category("gameplay")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int chunk_paint_area_opacity = 13;

    @ConfigEntry.Category("gameplay")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public HealingMode healing_mode = HealingMode.ALL;

    @ConfigEntry.Category("gameplay")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public WhiteoutMode whiteout_mode = WhiteoutMode.GAME_OVER;

    @ConfigEntry.Category("gameplay")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public DefeatedCatchWindow defeated_catch_window = DefeatedCatchWindow.S60;

    // ── RCT integration ────────────────────────────────────────

    @ConfigEntry.Category("rtc")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 64)
    public int trainer_los_range = 15;

    /**
     * Clamped to 0..100 on apply.
     */
    @ConfigEntry.Category("rtc")
    @ConfigEntry.BoundedDiscrete(min = 0, max = 100)
    public int route_trainer_challenge_delay_ticks = 20;

    @ConfigEntry.Category("rtc")
    public boolean route_trainers = true;

    /**
     * Hidden from the tabs by ConfigOptions; unlike path_block_material, validatePostLoad does not
     * reset it when blank.
     */
    @ConfigEntry.Category("rtc")
    public String route_trainer_entity = "rctmod:trainer";

    /**
     * Callers read the number through RouteTrainerDensity.spacing, so the default MEDIUM gives
     * 160.
     */
    @ConfigEntry.Category("rtc")
    @ConfigEntry.Gui.EnumHandler(option = ConfigEntry.Gui.EnumHandler.EnumDisplayOption.BUTTON)
    public RouteTrainerDensity route_trainer_density = RouteTrainerDensity.MEDIUM;

    @ConfigEntry.Category("rtc")
    public boolean route_trainer_skirmishes = true;

    // ── Mechanics gates ────────────────────────────────────────
    @ConfigEntry.Category("gameplay")
    public boolean allow_mega = true;
    /**
     * Each allow_ flag is an independent BOOLEAN option in the gameplay tab.
     */
    @ConfigEntry.Category("gameplay")
    public boolean allow_gigantamax = true;
    @ConfigEntry.Category("gameplay")
    public boolean allow_zmoves = true;
    @ConfigEntry.Category("gameplay")
    public boolean allow_tera = true;

    @ConfigEntry.Category("gameplay")
    public boolean aggressive_pokemon_challenge = true;

    /**
     * Repair pass after loading: resets null enum fields and a null or blank
     * path material to their defaults.
     */
    public void validatePostLoad() {
        // Each default here matches the field's own initializer, so a repaired field reads as in a
        // fresh config; an enum field added to this class gets no null repair unless a matching
        // line is added.
        if (nuzlocke_exp_boost == null) nuzlocke_exp_boost = ExpBoostTier.X1;
        if (starter_selection_mode == null) starter_selection_mode = StarterSelectionMode.MIX;
        if (zone_notification == null) zone_notification = ZoneNotification.TOAST;
        if (defeated_catch_window == null) defeated_catch_window = DefeatedCatchWindow.S60;
        if (starter_shiny == null) starter_shiny = StarterShiny.YES;
        if (route_trainer_density == null) route_trainer_density = RouteTrainerDensity.MEDIUM;
        if (route_surface_illumination == null) route_surface_illumination = RouteIllumination.RANDOM;
        if (route_cave_illumination == null)    route_cave_illumination    = RouteIllumination.RANDOM;
        if (route_underwater_illumination == null) route_underwater_illumination = RouteIllumination.RANDOM;
        if (healing_mode == null) healing_mode = HealingMode.ALL;
        if (whiteout_mode == null) whiteout_mode = WhiteoutMode.GAME_OVER;
        // This is the only String repaired here; route_trainer_entity and the list field are left
        // as they are.
        if (path_block_material == null || path_block_material.isBlank()) path_block_material = "random";
    }
}
