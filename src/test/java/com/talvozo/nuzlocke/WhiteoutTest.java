/*
 * Checks what a lost battle does to the main player under each whiteout mode. It posts a battle
 * victory in which the player is the only loser, then reads the chat, the lost flag, the game mode
 * and the position. lose sets the mode and parks the player at 400, 400; out reads and then resets
 * the lost state; away tells whether the player was left in place.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import java.util.List;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class WhiteoutTest extends InGame {
    static String lose(String mode) {
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeManager.effectiveRules().with("whiteout_mode", mode));
        run("/tp 400 90 400");
        seen.clear();
        // The event has no winners, and its losing side is a single player actor with no Pokémon.
        CobblemonEvents.BATTLE_VICTORY.post(new CobblemonEvents.BattleVictory(List.of(), List.of(new PlayerBattleActor(player(), List.of()))));
        return String.join("\n", seen);
    }

    static boolean out() {
        boolean lost = NuzlockeData.get(Launcher.server).isLost(player().getUUID()) && player().isSpectator();
        // Clearing the lost flag and going back to survival lets the next call to lose start from
        // a live player.
        NuzlockeData.get(Launcher.server).clearLost(player().getUUID());
        player().setGameMode(GameType.SURVIVAL);
        return lost;
    }

    static boolean away() {
        return player().getX() == 400 && player().getZ() == 400;
    }

    // Job 10: a loss ends the run, sends to the nearest town or does nothing; with all Pokémon dead it always ends.
    @Test
    void whiteoutModes() {
        Pokemon mon = give("bulbasaur", 5);
        // With no town registered, the nearest-town mode can't move the player and says nothing.
        assertEquals("", lose("TO_NEAREST_CITY"), "no town known: the player stays");
        assertTrue(away() && !out());
        run("/tp 0 90 0");
        run("/routes addcity Home");
        assertEquals("[chat] You blacked out and woke up in the nearest town.", lose("TO_NEAREST_CITY"));
        assertTrue(Math.abs(player().getX()) < 10 && Math.abs(player().getZ()) < 10 && !out());
        assertEquals("", lose("NONE"));
        assertTrue(away() && !out());
        assertTrue(lose("GAME_OVER").contains("Your Nuzlocke is over."));
        assertTrue(out());
        // Once the only Pokémon is marked dead, every mode ends the run, and the nearest-town mode
        // then leaves the player where they lost.
        mon.getPersistentData().putBoolean(NuzlockeManager.DEAD_KEY, true);
        assertTrue(lose("NONE").contains("Your Nuzlocke is over."));
        assertTrue(out());
        lose("TO_NEAREST_CITY");
        assertTrue(away() && out());
    }
}
