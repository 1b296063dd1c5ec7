/*
 * Checks the title and subtitle shown when the player enters a zone, giving the zone's name and
 * whether its first encounter is still open. go teleports the player to a dimension at a given x,
 * waits 20 ticks and returns only the title and subtitle lines, so each call shows what that one
 * move triggered. The second test turns config flags off and sets them back in a finally block, so
 * later tests see them on.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import com.talvozo.TalvoZo;
import java.util.List;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class ZoneTrackerTest extends InGame {
    static String go(ResourceKey<Level> dim, int x) {
        player().teleportTo(Launcher.server.getLevel(dim), x, 100, 0, 0, 0);
        seen.clear();
        tick(20);
        // Other chat lines are dropped so that only the zone display is compared.
        return String.join("\n", seen.stream().filter(s -> s.startsWith("[title]") || s.startsWith("[subtitle]")).toList());
    }

    @Test // job 15: a title with the zone and its state shows when the zone changes, not while it stays
    void titleOnZoneChange() {
        assertEquals("[title] Wilderness\n[subtitle] Encounter available", go(Level.NETHER, 0));
        // Moving 40 blocks within the Nether stays in the same zone, so nothing is shown.
        assertEquals("", go(Level.NETHER, 40));
        Pokemon own = give("charmander", 5), wild = new Pokemon(PokemonSpecies.INSTANCE.getByName("rattata"), 3);
        // A wild battle started and closed while the player is in the Nether marks that zone's
        // encounter as in progress, while the End's stays available, as the next two moves show.
        PokemonBattle b = BattleRegistry.startBattle(List.of(new PlayerBattleActor(player(), List.of(new BattlePokemon(own))),
                new BattleActor(ActorType.WILD, List.of(new BattlePokemon(wild)))));
        BattleRegistry.closeBattle(b);
        assertEquals("[title] Wilderness\n[subtitle] Encounter available", go(Level.END, 0));
        assertEquals("[title] Wilderness\n[subtitle] Encounter in progress", go(Level.NETHER, 0));
    }

    @Test // rule: no title while the zone HUD or the encounter lock is off
    void silentWhenHudOrLockOff() {
        // Putting the player in the Nether first makes the move to the End a zone change.
        go(Level.NETHER, 0);
        try {
            TalvoZo.cfg().nuzlocke_zone_hud = false;
            assertEquals("", go(Level.END, 0));
            TalvoZo.cfg().nuzlocke_zone_hud = true;
            TalvoZo.cfg().nuzlocke_first_encounter_lock = false;
            assertEquals("", go(Level.NETHER, 0));
        } finally {
            TalvoZo.cfg().nuzlocke_zone_hud = true;
            TalvoZo.cfg().nuzlocke_first_encounter_lock = true;
        }
        // With both flags back on, the move from the Nether to the End shows the title again.
        assertEquals("[title] Wilderness\n[subtitle] Encounter available", go(Level.END, 0));
    }
}
