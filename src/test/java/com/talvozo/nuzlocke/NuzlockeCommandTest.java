/*
 * Runs the /nuzlocke commands as players and checks their text output against the zone records in
 * NuzlockeData. join places a second player whose output also feeds `seen`. as runs a command for
 * a chosen player and returns the collected lines joined. record writes a zone record straight
 * into the world data. fresh resets the rules, the default player's records and storage before
 * each test.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.talvozo.InGame;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class NuzlockeCommandTest extends InGame {
    /**
     * A wilderness key with no anchor, so records made through record() have no position.
     */
    static final String WILD = "minecraft:the_nether|wilderness";

    static ServerPlayer join(String name) {
        ServerPlayer p = new ServerPlayer(Launcher.server, Launcher.server.overworld(), new GameProfile(UUID.randomUUID(), name));
        Launcher.server.getPlayerList().placeNewPlayer(p);
        // Sends this player's messages into the shared `seen` list, the same list the default
        // player uses.
        p.out = seen::add;
        return p;
    }

    static String as(ServerPlayer p, String cmd) {
        seen.clear();
        Launcher.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), cmd);
        // Joining with newlines lets one contains check match text from any message line.
        return String.join("\n", seen);
    }

    static void record(UUID player, ZoneState state, UUID pokemon, String species) {
        // Anchor and dimension are null, which is why these zones give no map waypoints and show
        // "?, ?" in the log.
        NuzlockeData.get(Launcher.server).addRecord(player, new NuzlockeData.ZoneRecord(state, pokemon, WILD, null, null, species));
    }

    @BeforeEach
    void fresh() {
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeRules.DEFAULTS);
        NuzlockeData.get(Launcher.server).resetPlayer(player().getUUID());
        emptyStores();
    }

    // Job 14: /nuzlocke status, log, map, revive and reset (also under /talvozo) after a wild encounter and a lost run.
    @Test
    void nuzlockeCommands() {
        Pokemon mine = give("squirtle", 5);
        PokemonEntity e = PokemonProperties.Companion.parse("rattata level=3", " ", "=").createEntity(player().level());
        e.setPos(player().getX() + 3, player().getY(), player().getZ());
        player().serverLevel().addFreshEntity(e);
        // Starting the battle registers the Rattata encounter; closing it at once leaves the zone
        // pending, as the status counts show.
        PokemonBattle b = ((SuccessfulBattleStart) BattleBuilder.INSTANCE.pve(player(), e)).getBattle();
        BattleRegistry.closeBattle(b);
        String s = run("/nuzlocke status");
        assertTrue(s.contains("zones: 1 (captured 0, failed 0, pending 1)") && s.contains("→ ENCOUNTERED"), s);
        assertTrue(run("/talvozo nuzlocke status").contains("pending 1"));
        s = run("/nuzlocke log");
        assertTrue(s.contains("Visited Zones") && s.contains("Rattata  ·  ● pending"), s);
        assertTrue(run("/nuzlocke map").contains(" 1 zone waypoint(s)"));
        // The only Pokémon's death ends the run, so the player becomes a spectator.
        mine.setCurrentHealth(0);
        assertTrue(player().isSpectator());
        assertTrue(run("/nuzlocke revive").contains("Revived 1 dead"));
        // Revive has to clear the death flag, the spectator mode and the faint together.
        assertFalse(NuzlockeManager.isDead(mine) || player().isSpectator() || mine.isFainted());
        assertTrue(run("/talvozo nuzlocke reset").contains("Cleared 1 zone record(s)"));
        assertTrue(run("/nuzlocke status").contains("zones: 0"));
    }

    // Status lists 20 zones then "… and N more"; map skips zones with no position; another's status, reset and revive need an operator.
    @Test
    void statusCapMapSkipAndPermissions() {
        ServerPlayer guest = join("Guest");
        // Twenty-five anchorless records: the first 3 are captured and the other 22 failed, none
        // with a Pokémon or species.
        for (int i = 0; i < 25; i++) record(guest.getUUID(), i < 3 ? ZoneState.CAPTURED : ZoneState.FAILED, null, null);
        String s = as(guest, "/nuzlocke status");
        assertTrue(s.contains("zones: 25 (captured 3, failed 22, pending 0)") && s.contains("… and 5 more"), s);
        // Each listed zone has one arrow; the limit of -1 keeps trailing empty pieces, so pieces
        // minus one counts 20 arrows, and 25 − 20 = 5 gives "… and 5 more".
        assertEquals(20, s.split("→", -1).length - 1);
        assertTrue(as(guest, "/nuzlocke map").contains(" 0 zone waypoint(s)"));
        // The guest is no operator, so none of these outputs may carry the mod's prefix.
        for (String c : new String[]{"/nuzlocke status Player", "/nuzlocke reset", "/nuzlocke revive Guest"})
            assertFalse(as(guest, c).contains("[Cobblemon Routes]"), c);
        // run() acts as the default player, who can read another player's status.
        assertTrue(run("/nuzlocke status Guest").contains("Nuzlocke (Guest) — zones: 25"));
        assertTrue(run("/nuzlocke reset Guest").contains("Cleared 25"));
    }

    // The log tells a caught Pokémon alive, dead (found in the PC too) or gone, and an anchorless zone shows "?, ?".
    @Test
    void logTellsFateOfCaughtPokemon() {
        // `dead` is a second Pidgey made directly, not given, so it sits only in the PC.
        Pokemon alive = give("pidgey", 4), dead = new Pokemon(alive.getSpecies(), 4);
        Cobblemon.INSTANCE.getStorage().getPC(player()).add(dead);
        // The death flag is written straight into persistent data, with no fainting.
        dead.getPersistentData().putBoolean(NuzlockeManager.DEAD_KEY, true);
        record(player().getUUID(), ZoneState.CAPTURED, alive.getUuid(), "Pidgey");
        // The log prints the species stored in the record, so this line says Spearow even though
        // the Pokémon is a Pidgey.
        record(player().getUUID(), ZoneState.CAPTURED, dead.getUuid(), "Spearow");
        // A UUID that no stored Pokémon has, which the log reports as gone.
        record(player().getUUID(), ZoneState.CAPTURED, UUID.randomUUID(), "Zubat");
        // A failed record with no species appears as "(unknown)".
        record(player().getUUID(), ZoneState.FAILED, null, null);
        String s = run("/nuzlocke log");
        for (String l : new String[]{"(?, ?)  —  Pidgey  ·  ✔ caught  ·  ♥ alive", "Spearow  ·  ✔ caught  ·  ✝ dead",
                "Zubat  ·  ✔ caught  ·  (gone)", "(unknown)  ·  ✘ lost", "3 caught · ✘ 1 lost"})
            assertTrue(s.contains(l), l + " in " + s);
    }
}
