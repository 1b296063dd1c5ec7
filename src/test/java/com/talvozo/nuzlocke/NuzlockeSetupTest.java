package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import com.talvozo.client.PendingNuzlockeRules;
import com.talvozo.config.ConfigOptions;
import com.talvozo.config.TalvoZoConfig;
import com.talvozo.network.SubmitNuzlockeSetupPayload;
import dev.architectury.networking.NetworkManager;
import java.nio.file.Path;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Launcher;

class NuzlockeSetupTest extends InGame {
    @TempDir
    static Path worlds;

    private CompoundTag kept;

    private static NuzlockeData start(String name, boolean hardcore) {
        Launcher.startServer(worlds.resolve(name), hardcore);
        return NuzlockeData.get(Launcher.server);
    }

    private static void submit(ServerPlayer from, NuzlockeRules rules, boolean preWorld) {
        seen.clear();
        ServerPlayer local = NetworkManager.localPlayer;
        NetworkManager.localPlayer = from;
        try {
            NetworkManager.sendToServer(SubmitNuzlockeSetupPayload.of(rules, preWorld));
        } finally {
            NetworkManager.localPlayer = local;
        }
    }

    @BeforeEach
    void keepCfg() {
        kept = ConfigOptions.snapshot(TalvoZo.cfg());
    }

    @AfterEach
    void restoreCfg() {
        ConfigOptions.apply(kept, TalvoZo.cfg());
    }

    // Job 3: a setup from the host or an operator is sanitized, stored and broadcast; others and late pre-world ones are ignored.
    @Test
    void submittedSetupFromHostOrOperator() {
        NuzlockeData data = start("submit", false);
        assertFalse(data.isWorldConfigured());
        submit(player(), NuzlockeRules.DEFAULTS.with("nuzlocke_starter_level", 99).with("healing_mode", "NONE"), true);
        assertEquals(25, data.worldRules().starterLevel());
        assertEquals("NONE", data.worldRules().healingMode());
        assertTrue(String.join("\n", seen).contains("World rules set: Nuzlocke ON · lock ✔ · starter Lv25"), seen::toString);
        assertTrue(String.join("\n", seen).contains("healing NONE · starters MIX"), seen::toString);

        ServerPlayer other = new ServerPlayer(Launcher.server, Launcher.server.overworld(), new GameProfile(UUID.randomUUID(), "Other"));
        submit(other, NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false), false);
        assertTrue(data.worldRules().nuzlocke());
        assertTrue(seen.isEmpty(), seen::toString);

        other.permissionLevel = 2;
        submit(other, NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false), false);
        assertFalse(data.worldRules().nuzlocke());
        assertTrue(String.join("\n", seen).contains("World rules set: Nuzlocke OFF · healing ALL"), seen::toString);

        submit(player(), NuzlockeRules.DEFAULTS, true);
        assertFalse(data.worldRules().nuzlocke());
        assertTrue(seen.isEmpty(), seen::toString);
    }

    // Jobs 3 and 13: parked rules win at a singleplayer start, even in hardcore, and never override a configured world;
    // a hardcore world without them gets full Nuzlocke rules and HARD difficulty.
    @Test
    void parkedRulesAndHardcoreAtStart() {
        PendingNuzlockeRules.set(SubmitNuzlockeSetupPayload.of(NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false).with("soullock_max_players", 9), true));
        NuzlockeData data = start("parked", true);
        assertTrue(data.isWorldConfigured());
        assertFalse(data.worldRules().nuzlocke());
        assertEquals(4, data.worldRules().soullockMaxPlayers());
        assertEquals(Difficulty.NORMAL, Launcher.server.getDifficulty());

        PendingNuzlockeRules.set(SubmitNuzlockeSetupPayload.of(NuzlockeRules.DEFAULTS, true));
        data = start("parked", true);
        assertFalse(data.worldRules().nuzlocke());
        assertNull(PendingNuzlockeRules.take());

        TalvoZo.cfg().enable_nuzlocke = false;
        TalvoZo.cfg().nuzlocke_first_encounter_lock = false;
        data = start("hardcore", true);
        assertTrue(data.isWorldConfigured() && data.worldRules().nuzlocke() && data.worldRules().encounterLock());
        assertEquals(Difficulty.HARD, Launcher.server.getDifficulty());

        assertFalse(start("plain", false).isWorldConfigured());
        assertEquals(Difficulty.NORMAL, Launcher.server.getDifficulty());
        TalvoZo.cfg().enable_nuzlocke = true;
        start("plain2", false);
        assertEquals(Difficulty.HARD, Launcher.server.getDifficulty());
    }

    // NuzlockeRules: legacy keys (current name wins), unknown keys dropped, missing keys from defaults, legacy worldX tags.
    @Test
    void rulesFromLegacyAndPartialTags() {
        CompoundTag t = new CompoundTag();
        t.putString("healingMode", "NONE");
        t.putInt("starterLevel", 12);
        t.putInt("nuzlocke_starter_level", 7);
        t.putBoolean("foo", true);
        NuzlockeRules r = NuzlockeRules.fromNbt(t);
        assertEquals("NONE", r.healingMode());
        assertEquals(7, r.starterLevel());
        assertFalse(r.toNbt().contains("foo") || r.toNbt().contains("healingMode"));
        assertEquals(4, r.soullockMaxPlayers());
        assertEquals("MIX", r.starterMode());
        assertEquals(java.util.List.of("minecraft:village", "bca:villages"), r.strList("route_city_structure_tags"));

        CompoundTag save = new CompoundTag();
        save.putBoolean("worldConfigured", true);
        save.putString("worldHealingMode", "ITEMS_ONLY");
        save.putBoolean("worldNuzlocke", false);
        NuzlockeRules old = NuzlockeData.fromNbt(save, null).worldRules();
        assertEquals(TalvoZoConfig.HealingMode.ITEMS_ONLY, old.healingModeEnum());
        assertFalse(old.nuzlocke());
    }

    // NuzlockeRules.sanitized clamps ints, repairs the material, maps junk enums to the first constant; the typed
    // accessors answer junk enum names with their fixed fallbacks.
    @Test
    void sanitizedAndJunkEnums() {
        NuzlockeRules s = NuzlockeRules.DEFAULTS.with("max_route_connections", 0).with("trainer_los_range", 500)
                .with("path_block_material", "").with("starter_selection_mode", "BOGUS").with("foo", 1).sanitized();
        assertEquals(1, s.maxConnections());
        assertEquals(64, s.intVal("trainer_los_range"));
        assertEquals("random", s.str("path_block_material"));
        assertEquals("NORMAL", s.starterMode());
        assertFalse(s.toNbt().contains("foo"));

        NuzlockeRules j = NuzlockeRules.DEFAULTS;
        for (String k : new String[] {"healing_mode", "starter_selection_mode", "zone_notification", "defeated_catch_window",
                "route_trainer_density", "route_cave_illumination", "starter_shiny", "nuzlocke_exp_boost", "whiteout_mode"})
            j = j.with(k, "BOGUS");
        assertEquals(TalvoZoConfig.HealingMode.ALL, j.healingModeEnum());
        assertEquals(TalvoZoConfig.StarterSelectionMode.MIX, j.starterModeEnum());
        assertEquals(TalvoZoConfig.ZoneNotification.TOAST, j.zoneNotificationEnum());
        assertTrue(j.defeatedCatch());
        assertEquals(60, j.defeatedCatchSeconds());
        assertEquals(TalvoZoConfig.RouteTrainerDensity.MEDIUM, j.routeTrainerDensityEnum());
        assertEquals(TalvoZoConfig.RouteIllumination.RANDOM, j.routeIlluminationEnum("route_cave_illumination"));
        assertEquals(TalvoZoConfig.StarterShiny.YES, j.starterShinyEnum());
        assertEquals(1, j.expBoost());
        assertEquals(TalvoZoConfig.WhiteoutMode.GAME_OVER, j.whiteoutModeEnum());
        assertEquals(0, j.with("defeated_catch_window", "OFF").defeatedCatchSeconds());
        assertFalse(j.with("defeated_catch_window", "OFF").defeatedCatch());
    }
}
