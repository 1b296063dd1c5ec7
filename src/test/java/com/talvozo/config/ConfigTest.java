/*
 * Checks the config layer: the booted mod's config is registered and saved as JSON,
 * validatePostLoad repairs bad values, ConfigOptions builds an index of options by reflection, and
 * snapshot/apply copies options through a CompoundTag. The JSON test changes the live config, so
 * it takes a snapshot first and restores and saves it again in finally. The other tests build
 * fresh TalvoZoConfig instances and leave the live config alone.
 */
package com.talvozo.config;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvozo.TalvoZo;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ConfigTest {
    // Job 1: the booted mod's config is registered, saved as JSON under the config folder, and is the live cfg().
    @Test
    void configRegisteredAndSavedAsJson() throws Exception {
        Launcher.bootMod();
        Path file = Path.of(System.getProperty("standin.config", "config")).resolve("cobblemon_routes.json");
        assertTrue(Files.exists(file));
        // The holder's config and cfg() are one object, so edits made through cfg() are what
        // save() writes.
        assertSame(TalvoZo.configHolder().getConfig(), TalvoZo.cfg());
        CompoundTag before = ConfigOptions.snapshot(TalvoZo.cfg());
        try {
            TalvoZo.cfg().max_route_connections = 4;
            TalvoZo.configHolder().save();
            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
            // Every indexed option name must appear as a key in the saved JSON.
            assertTrue(json.keySet().containsAll(ConfigOptions.all().stream().map(ConfigOptions.Option::name).toList()));
            assertEquals(4, json.get("max_route_connections").getAsInt());
        } finally {
            // Restoring in finally leaves the file as it was even when an assertion above fails.
            ConfigOptions.apply(before, TalvoZo.cfg());
            TalvoZo.configHolder().save();
        }
    }

    // validatePostLoad: every null enum and a blank path material get their defaults, so snapshot never fails.
    @Test
    void validatePostLoadRepairsNullsAndBlankMaterial() throws Exception {
        TalvoZoConfig cfg = new TalvoZoConfig();
        // Sets every ENUM option's field to null by reflection.
        for (ConfigOptions.Option o : ConfigOptions.all()) if (o.kind() == ConfigOptions.Kind.ENUM) o.field().set(cfg, null);
        cfg.path_block_material = "  ";
        cfg.validatePostLoad();
        // The repaired config must snapshot exactly like a default one, which proves each nulled
        // enum and the blank material went back to their defaults.
        assertEquals(ConfigOptions.snapshot(new TalvoZoConfig()), ConfigOptions.snapshot(cfg));
    }

    // ConfigOptions index: kinds, INT bounds from BoundedDiscrete, categories.
    @Test
    void indexReadsKindsBoundsAndCategories() {
        ConfigOptions.Option conn = opt("max_route_connections");
        assertEquals(List.of(ConfigOptions.Kind.INT, 1L, 5L, "worldgen"), List.of(conn.kind(), conn.min(), conn.max(), conn.category()));
        assertEquals(ConfigOptions.Kind.ENUM, opt("healing_mode").kind());
        assertEquals(ConfigOptions.Kind.STRING_LIST, opt("route_city_structure_tags").kind());
        assertEquals(ConfigOptions.Kind.STRING, opt("path_block_material").kind());
        assertEquals("nuzlocke", opt("disable_combat_inventory").category());
        assertFalse(ConfigOptions.byCategory("gameplay").stream().anyMatch(o -> o.name().contains("opacity")));
        // The set comparison alone would hide duplicates; the size check below rules them out.
        List<String> rest = ConfigOptions.categoriesExcept(java.util.Set.of("nuzlocke", "starter", "experience", "soullock"));
        assertEquals(java.util.Set.of("worldgen", "gameplay", "rtc"), java.util.Set.copyOf(rest));
        assertEquals(3, rest.size());
    }

    // apply: round trip of a snapshot, ints clamped both ways, partial tags keep the rest, junk enum -> first constant,
    // lists replaced by a new list, a blank material repaired.
    @Test
    void snapshotAndApply() {
        TalvoZoConfig src = new TalvoZoConfig();
        src.healing_mode = TalvoZoConfig.HealingMode.NONE;
        src.route_city_structure_tags.add("x:y");
        src.nuzlocke_exp_boost = TalvoZoConfig.ExpBoostTier.X30;
        TalvoZoConfig dst = new TalvoZoConfig();
        ConfigOptions.apply(ConfigOptions.snapshot(src), dst);
        // Equal snapshots show that every field was copied, the changed enum and the added list
        // entry included.
        assertEquals(ConfigOptions.snapshot(src), ConfigOptions.snapshot(dst));

        TalvoZoConfig cfg = new TalvoZoConfig();
        cfg.enable_nuzlocke = false;
        List<String> oldTags = cfg.route_city_structure_tags;
        CompoundTag t = new CompoundTag();
        // 9 is above the upper bound of 5, so it is clamped to 5; a soullock_request_seconds of 1
        // is raised to 15.
        t.putInt("max_route_connections", 9);
        t.putInt("soullock_request_seconds", 1);
        // An unknown enum name falls back to the first constant, NORMAL.
        t.putString("starter_selection_mode", "BOGUS");
        t.putString("path_block_material", " ");
        ListTag tags = new ListTag();
        tags.add(StringTag.valueOf("a:b"));
        t.put("route_city_structure_tags", tags);
        ConfigOptions.apply(t, cfg);
        assertEquals(5, cfg.max_route_connections);
        assertEquals(15, cfg.soullock_request_seconds);
        assertEquals(TalvoZoConfig.StarterSelectionMode.NORMAL, cfg.starter_selection_mode);
        assertEquals("random", cfg.path_block_material);
        assertEquals(List.of("a:b"), cfg.route_city_structure_tags);
        // The old list object still holds its defaults: apply assigns a new list instead of
        // clearing the one already in place.
        assertEquals(new ArrayList<>(List.of("minecraft:village", "bca:villages")), oldTags);
        // Keys missing from the tag leave their fields alone: enable_nuzlocke stays false and
        // soullock_max_players stays at 4.
        assertFalse(cfg.enable_nuzlocke);
        assertEquals(4, cfg.soullock_max_players);
    }

    /**
     * Finds an option by its exact name and throws NoSuchElementException if none matches.
     */
    private static ConfigOptions.Option opt(String name) {
        return ConfigOptions.all().stream().filter(o -> o.name().equals(name)).findFirst().orElseThrow();
    }
}
