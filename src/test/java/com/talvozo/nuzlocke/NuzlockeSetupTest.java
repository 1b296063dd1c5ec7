/*
 * Starts fresh worlds in a temporary directory and checks how the world rules get set. Rules can
 * come from the setup payload a player sends, from rules parked before the world starts, or from
 * hardcore and config defaults. submit sends the payload as if from a chosen player by swapping
 * NetworkManager.localPlayer and restoring it afterwards. The mod config is snapshotted before
 * each test and restored after it, because the second test edits it.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import com.talvozo.client.PendingNuzlockeRules;
import com.talvozo.config.ConfigOptions;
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

    /**
     * Starting under a name already used, as "parked" is below, reopens that same world.
     */
    private static NuzlockeData start(String name, boolean hardcore) {
        Launcher.startServer(worlds.resolve(name), hardcore);
        return NuzlockeData.get(Launcher.server);
    }

    private static void submit(ServerPlayer from, NuzlockeRules rules, boolean preWorld) {
        seen.clear();
        ServerPlayer local = NetworkManager.localPlayer;
        NetworkManager.localPlayer = from;
        // The finally restores the local player even if sending throws.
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
        // The requested starter level of 99 is clamped to 25.
        assertEquals(25, data.worldRules().starterLevel());
        assertEquals("NONE", data.worldRules().healingMode());
        assertTrue(String.join("\n", seen).contains("World rules set: Nuzlocke ON · lock ✔ · starter Lv25"), seen::toString);
        assertTrue(String.join("\n", seen).contains("healing NONE · starters MIX"), seen::toString);

        // A player never placed on the player list and without operator level, so the submission
        // is dropped.
        ServerPlayer other = new ServerPlayer(Launcher.server, Launcher.server.overworld(), new GameProfile(UUID.randomUUID(), "Other"));
        submit(other, NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false), false);
        assertTrue(data.worldRules().nuzlocke());
        // An ignored submission prints nothing at all.
        assertTrue(seen.isEmpty(), seen::toString);

        // Permission level 2 makes the player an operator, so the same submission now applies.
        other.permissionLevel = 2;
        submit(other, NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false), false);
        assertFalse(data.worldRules().nuzlocke());
        assertTrue(String.join("\n", seen).contains("World rules set: Nuzlocke OFF · healing ALL"), seen::toString);

        // A pre-world setup that arrives after the world is configured changes nothing.
        submit(player(), NuzlockeRules.DEFAULTS, true);
        assertFalse(data.worldRules().nuzlocke());
        assertTrue(seen.isEmpty(), seen::toString);
    }

    // Jobs 3 and 13: parked rules win at a singleplayer start, even in hardcore, and never override a configured world;
    // a hardcore world without them gets full Nuzlocke rules and HARD difficulty.
    @Test
    void parkedRulesAndHardcoreAtStart() {
        // The requested soullock limit of 9 is stored as 4.
        PendingNuzlockeRules.set(SubmitNuzlockeSetupPayload.of(NuzlockeRules.DEFAULTS.with("enable_nuzlocke", false).with("soullock_max_players", 9), true));
        NuzlockeData data = start("parked", true);
        assertTrue(data.isWorldConfigured());
        assertFalse(data.worldRules().nuzlocke());
        assertEquals(4, data.worldRules().soullockMaxPlayers());
        // Hardcore forces HARD only when no parked rules are present; with them the difficulty
        // stays NORMAL.
        assertEquals(Difficulty.NORMAL, Launcher.server.getDifficulty());

        PendingNuzlockeRules.set(SubmitNuzlockeSetupPayload.of(NuzlockeRules.DEFAULTS, true));
        // Reopening the configured world keeps the stored rules, yet the parked rules are still
        // used up, as the null take shows.
        data = start("parked", true);
        assertFalse(data.worldRules().nuzlocke());
        assertNull(PendingNuzlockeRules.take());

        // With Nuzlocke off in the config, a hardcore world still gets full Nuzlocke rules with
        // the lock.
        TalvoZo.cfg().enable_nuzlocke = false;
        TalvoZo.cfg().nuzlocke_first_encounter_lock = false;
        data = start("hardcore", true);
        assertTrue(data.isWorldConfigured() && data.worldRules().nuzlocke() && data.worldRules().encounterLock());
        assertEquals(Difficulty.HARD, Launcher.server.getDifficulty());

        // A non-hardcore world with no parked rules and Nuzlocke off in the config stays
        // unconfigured at NORMAL.
        assertFalse(start("plain", false).isWorldConfigured());
        assertEquals(Difficulty.NORMAL, Launcher.server.getDifficulty());
        // With Nuzlocke on in the config, a plain world also starts at HARD.
        TalvoZo.cfg().enable_nuzlocke = true;
        start("plain2", false);
        assertEquals(Difficulty.HARD, Launcher.server.getDifficulty());
    }
}
