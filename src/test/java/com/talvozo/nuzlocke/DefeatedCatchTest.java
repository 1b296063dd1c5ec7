/*
 * Tests the defeated-catch window: a wild Pokémon the player beats is kept at 1 HP, asleep and
 * catchable for the time set by the defeated_catch_window rule, then removed with its zone marked
 * as failed. beaten spawns a level-3 Rattata three blocks east of the player, starts a PvE battle,
 * sets its health to zero, posts a victory for the player's side and closes the battle. Before
 * each test the player stands at world spawn with a level-8 Squirtle and a reset record under
 * window S60; state returns the state of the zone holding the given Pokémon, or null if none does.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.ErroredBattleStart;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class DefeatedCatchTest extends InGame {
    static ServerLevel level() {
        return Launcher.server.overworld();
    }

    /**
     * Resetting the player clears its zones, so the next beaten wild is a first encounter.
     */
    static void rules(String window) {
        NuzlockeData d = NuzlockeData.get(Launcher.server);
        d.configureWorld(NuzlockeRules.DEFAULTS.with("defeated_catch_window", window));
        d.resetPlayer(player().getUUID());
    }

    /**
     * Places the player dx blocks east of world spawn; 500 puts it far enough away to test
     * despawning.
     */
    static void away(int dx) {
        BlockPos s = level().getSharedSpawnPos();
        player().teleportTo(level(), s.getX() + dx, s.getY(), s.getZ(), 0, 0);
    }

    static PokemonEntity spawn(Pokemon p) {
        PokemonEntity e = new PokemonEntity(level(), p);
        e.setPos(player().getX() + 3, player().getY(), player().getZ());
        level().addFreshEntity(e);
        return e;
    }

    /** A wild Rattata beaten in battle by the player; the battle has ended. */
    static PokemonEntity beaten() {
        PokemonEntity e = spawn(PokemonProperties.Companion.parse("rattata level=3", " ", "=").create());
        PokemonBattle b = ((SuccessfulBattleStart) BattleBuilder.INSTANCE.pve(player(), e)).getBattle();
        e.getPokemon().setCurrentHealth(0);
        // Actor 0 is the player's side and actor 1 the wild Pokémon.
        CobblemonEvents.BATTLE_VICTORY.post(new CobblemonEvents.BattleVictory(List.of(b.getActors().get(0)), List.of(b.getActors().get(1))));
        BattleRegistry.closeBattle(b);
        return e;
    }

    static ZoneState state(PokemonEntity e) {
        return NuzlockeData.get(Launcher.server).zonesOf(player().getUUID()).stream()
                .filter(z -> e.getPokemon().getUuid().equals(z.pokemon())).findFirst().map(z -> z.state()).orElse(null);
    }

    @BeforeEach
    void setUp() {
        away(0);
        give("squirtle", 8);
        rules("S60");
    }

    // Job 16: a beaten wild is held asleep at 1 HP, never despawns nor battles again; a failed throw cuts the window and expiry removes it and fails the encounter.
    @Test
    void defeatedWildIsHeldForTheWindow() {
        PokemonEntity e = beaten();
        assertEquals(1, e.getPokemon().getCurrentHealth());
        assertEquals(PoseType.SLEEP, e.getEntityData().get(PokemonEntity.getPOSE_TYPE()));
        // The held Pokémon has its AI turned off, and the player is told how long the window
        // lasts.
        assertTrue(e.isNoAi() && String.join("\n", seen).contains("Rattata is worn out! You have 60 seconds"), seen.toString());
        away(500);
        tick(40);
        assertFalse(e.isRemoved());
        // Starting a new battle against a held Pokémon fails.
        assertInstanceOf(ErroredBattleStart.class, BattleBuilder.INSTANCE.pve(player(), e));
        // A calculated throw that did not succeed cuts the window: the Pokémon is still there 85
        // ticks later and gone 25 ticks after that, far short of the roughly 1160 ticks left of
        // the 60 seconds.
        CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.post(new PokeBallCaptureCalculatedEvent(player(), e, new CaptureContext(1, false, false)));
        tick(85);
        assertFalse(e.isRemoved());
        tick(25);
        assertTrue(e.isRemoved());
        assertEquals(ZoneState.FAILED, state(e));
    }

    // An unloaded window drops without failing; the reloaded entity resumes it on absolute time and expires; a capture clears the mark and the despawn guard.
    @Test
    void reloadResumesAndCaptureClears() {
        // A 10-second window is 200 ticks.
        rules("S10");
        PokemonEntity e = beaten();
        // Unloading removes the entity without failing the encounter, so the zone stays
        // ENCOUNTERED.
        e.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        tick(100);
        assertEquals(ZoneState.ENCOUNTERED, state(e));
        // The reloaded entity resumes the window on absolute time: 100 of the 200 ticks have
        // passed, so it expires within the next 130.
        PokemonEntity back = spawn(e.getPokemon());
        CobblemonEvents.POKEMON_ENTITY_LOAD.post(new CobblemonEvents.EntityLoad(back));
        tick(130);
        assertTrue(back.isRemoved());
        assertEquals(ZoneState.FAILED, state(e));
        rules("S60");
        PokemonEntity c = beaten();
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(c.getPokemon(), player(), new EmptyPokeBallEntity(level(), player())));
        // A capture clears the defeated mark and records the zone as captured; the despawn guard
        // goes as well, so one tick away from it removes the entity.
        assertFalse(DefeatedCatch.isDefeated(c.getPokemon()));
        assertEquals(ZoneState.CAPTURED, state(c));
        away(500);
        tick(1);
        assertTrue(c.isRemoved());
    }

    // No window when the rule is OFF or the zone is already spent: the beaten wild stays fainted and can despawn.
    @Test
    void noWindowWhenOffOrZoneSpent() {
        rules("OFF");
        PokemonEntity off = beaten();
        // With the rule OFF, the zone fails as soon as the wild is beaten.
        assertEquals(ZoneState.FAILED, state(off));
        rules("S60");
        // This beaten wild is the zone's first encounter and gets a window; the next one finds the
        // zone spent and gets none.
        beaten();
        PokemonEntity spent = beaten();
        for (PokemonEntity e : new PokemonEntity[]{off, spent})
            assertTrue(e.getPokemon().isFainted() && !DefeatedCatch.isDefeated(e.getPokemon()));
        away(500);
        // The spent one is not held, so a single tick with the player far away removes it.
        tick(1);
        assertTrue(spent.isRemoved());
    }
}
