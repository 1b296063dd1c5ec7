/*
 * Checks the permadeath and healing rules. Reaching 0 HP marks a Pokémon dead, a soul-linked
 * partner dies with it, and a dead Pokémon is refused healing, sending out, trades and candy.
 * Losing every Pokémon ends the run, and that outcome survives a restart. MACHINE and ITEM are two
 * HealingSource values that separate machine healing from item healing. unthrottle uses reflection
 * to clear NuzlockeManager's static lastBlockMessage map, so the refusal lines asserted afterwards
 * are printed again.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.CobblemonEvents.PokemonEvent;
import com.cobblemon.mod.common.api.item.HealingSource;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.PokemonStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class PermadeathTest extends InGame {
    /**
     * ITEM is an empty anonymous HealingSource, kept apart from the Force instance used for
     * machines.
     */
    static final HealingSource MACHINE = HealingSource.Force.INSTANCE, ITEM = new HealingSource() {};

    static void rules(UnaryOperator<NuzlockeRules> f) {
        NuzlockeData.get(Launcher.server).configureWorld(f.apply(NuzlockeRules.DEFAULTS));
    }

    static PokemonStore party() { return Cobblemon.INSTANCE.getStorage().getParty(player()); }

    static PokemonStore pc() { return Cobblemon.INSTANCE.getStorage().getPC(player()); }

    @BeforeEach
    void reset() throws Exception {
        emptyStores();
        unthrottle();
    }

    static void unthrottle() throws Exception {
        // Reflection on a private field; if the field is renamed, this throws NoSuchFieldException
        // before any test runs.
        var f = NuzlockeManager.class.getDeclaredField("lastBlockMessage");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }

    @Test // job 5: death flag + soul-link, refusals, 0 HP kept, game over when all are dead (kept over a restart)
    void permadeath() {
        rules(r -> r);
        // c goes only into the PC, so the party holds just the two soul-linked Pokémon.
        Pokemon a = give("bulbasaur", 10), b = give("charmander", 10), c = new Pokemon(PokemonSpecies.INSTANCE.getByName("squirtle"), 10);
        pc().add(c);
        // Links a and b into one soul group, both owned by the player.
        SoullockData.get(Launcher.server).createGroup(Map.of(a.getUuid(), player().getUUID(), b.getUuid(), player().getUUID()));
        seen.clear();
        a.setCurrentHealth(0);
        assertTrue(seen.contains("[chat] Bulbasaur has died."), seen::toString);
        assertTrue(seen.contains("[chat] Charmander died with its soul-linked partner."), seen::toString);
        assertTrue(NuzlockeManager.isDead(a) && NuzlockeManager.isDead(b) && b.getCurrentHealth() == 0);
        // The fainted timer is pinned at Integer.MAX_VALUE, so the Pokémon never recovers on its
        // own.
        assertEquals(Integer.MAX_VALUE, a.getFaintedTimer());
        seen.clear();
        assertFalse(a.heal(MACHINE));
        assertEquals(List.of("[chat] Bulbasaur has died and can't be healed."), seen);
        // A dead Pokémon cannot be sent out or traded, while the living c can do both.
        assertTrue(CobblemonEvents.POKEMON_SENT_PRE.post(new PokemonEvent(player(), a)).isCanceled());
        assertFalse(CobblemonEvents.POKEMON_SENT_PRE.post(new PokemonEvent(player(), c)).isCanceled());
        assertTrue(CobblemonEvents.TRADE_EVENT_PRE.post(new CobblemonEvents.TradePre(c, a)).isCanceled());
        assertFalse(CobblemonEvents.TRADE_EVENT_PRE.post(new CobblemonEvents.TradePre(c, c)).isCanceled());
        seen.clear();
        assertTrue(CobblemonEvents.EXPERIENCE_CANDY_USE_PRE.post(new PokemonEvent(player(), b)).isCanceled());
        assertEquals(List.of("[chat] Charmander has died and can't use that."), seen);
        // Forcing HP and the timer back is undone within one second: HP returns to 0 and the timer
        // to MAX.
        a.setCurrentHealth(7);
        a.setFaintedTimer(5);
        tick(20);
        assertEquals(0, a.getCurrentHealth());
        assertEquals(Integer.MAX_VALUE, a.getFaintedTimer());
        // The run continues while c, in the PC, is still alive.
        assertFalse(player().isSpectator());
        seen.clear();
        // c is the last living Pokémon, so its death ends the run.
        c.setCurrentHealth(0);
        assertTrue(seen.contains("[chat] Your Nuzlocke is over. You are now a spectator."), seen::toString);
        assertTrue(seen.contains("[title] GAME OVER") && seen.contains("[chat] Player has lost their Nuzlocke."), seen::toString);
        assertTrue(player().isSpectator());
        Path w = Launcher.server.getWorldPath();
        Launcher.stopServer();
        // Reopens the same world path, so only data saved to disk carries over.
        Launcher.startServer(w, false);
        assertTrue(NuzlockeData.get(Launcher.server).isLost(player().getUUID()));
        // After the restart, spectator mode comes back within one second of ticks.
        tick(20);
        assertTrue(player().isSpectator());
    }

    @Test // job 7: healing modes, HP gained asleep undone, no healing in battle with the combat inventory off; revives refused
    void healing() throws Exception {
        Pokemon p = give("rattata", 10);
        String[] modes = {"ALL", "MACHINES_ONLY", "ITEMS_ONLY", "NONE"};
        // ok[i] holds {machine allowed, item allowed} for modes[i], so MACHINES_ONLY lets only the
        // machine heal.
        boolean[][] ok = {{true, true}, {true, false}, {false, true}, {false, false}};
        for (int i = 0; i < modes.length; i++) {
            String m = modes[i];
            rules(r -> r.with("healing_mode", m));
            // HP is set to 1 before each attempt so there is always something to heal.
            p.setCurrentHealth(1);
            assertEquals(ok[i][0], p.heal(MACHINE), m);
            p.setCurrentHealth(1);
            assertEquals(ok[i][1], p.heal(ITEM), m);
        }
        assertTrue(seen.contains("[chat] Healing items are not allowed; use a healing machine."), seen::toString);
        for (String m : new String[]{"NONE", "ALL"}) {
            rules(r -> r.with("healing_mode", m));
            p.setCurrentHealth(1);
            seen.clear();
            // A simulated night: HP is raised to full while the player sleeps, then the wake-up
            // check decides whether that gain stands.
            player().startSleepInBed(player().blockPosition());
            p.setCurrentHealth(p.getMaxHealth());
            player().stopSleepInBed(false, true);
            assertEquals(m.equals("NONE") ? 1 : p.getMaxHealth(), p.getCurrentHealth(), m);
            assertEquals(m.equals("NONE"), seen.contains("[chat] Sleeping did not heal your Pokémon."), m);
        }
        // The wild Pokémon is never added to the level; it only gives the battle an opponent.
        PokemonEntity wild = PokemonProperties.Companion.parse("caterpie level=2", " ", "=").createEntity(player().level());
        var battle = ((SuccessfulBattleStart) BattleBuilder.INSTANCE.pve(player(), wild)).getBattle();
        try {
            p.setCurrentHealth(1);
            seen.clear();
            unthrottle();
            // Under default rules the combat inventory is off, so an item heal fails during the
            // battle.
            assertFalse(p.heal(ITEM));
            assertEquals(List.of("[chat] Items can't be used in battle in a Nuzlocke."), seen);
            rules(r -> r.with("disable_combat_inventory", false));
            assertTrue(p.heal(ITEM));
        } finally {
            BattleRegistry.closeBattle(battle);
        }
        // With Nuzlocke disabled, dropping to 0 HP does not mark the Pokémon dead.
        rules(r -> r.with("enable_nuzlocke", false));
        p.setCurrentHealth(0);
        assertFalse(NuzlockeManager.isDead(p));
        rules(r -> r);
        unthrottle();
        // With Nuzlocke back on, bringing the Pokémon up from 0 HP with an item is refused, and
        // its HP stays at 0.
        assertFalse(p.heal(ITEM));
        assertEquals(0, p.getCurrentHealth());
        assertTrue(seen.contains("[chat] Rattata has died and can't be revived."), seen::toString);
    }
}
