/*
 * Checks the Nuzlocke and gimmick gates on battle actions and PC links by building action
 * responses and calling isValid directly, with a shared empty moveset and no running battle. rules
 * builds NuzlockeRules from DEFAULTS with boolean overrides and configures the world with them;
 * each test sets its rules before it checks anything. A refusal for the player writes a message
 * into seen, and the tests search those messages or count them.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLink;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.api.storage.pc.link.ProximityPCLink;
import com.cobblemon.mod.common.battles.*;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.talvozo.InGame;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class BattleGatesTest extends InGame {
    /**
     * One empty moveset shared by every isValid call.
     */
    static final ShowdownMoveset MS = new ShowdownMoveset();
    static final PCLinkManager PCS = PCLinkManager.INSTANCE;

    /**
     * Arguments come as name, value pairs; each with call replaces one rule in the running copy,
     * starting from DEFAULTS.
     */
    static void rules(Object... kv) {
        NuzlockeRules r = NuzlockeRules.DEFAULTS;
        for (int i = 0; i < kv.length; i += 2) r = r.with((String) kv[i], (boolean) kv[i + 1]);
        NuzlockeData.get(Launcher.server).configureWorld(r);
    }

    /**
     * Each call builds a new active slot for the player's actor, holding no Pokémon.
     */
    static ActiveBattlePokemon me() {
        return new ActiveBattlePokemon(new PlayerBattleActor(player(), List.of()));
    }

    /**
     * A null gimmick stands for a plain move.
     */
    static boolean move(String move, String gimmick) {
        return new MoveActionResponse(move, gimmick).isValid(me(), MS, false);
    }

    static boolean item(ActiveBattlePokemon who, Item item) {
        // A null item becomes a null supplier, which models an empty bag.
        return new BagItemActionResponse(item == null ? null : () -> item).isValid(who, MS, false);
    }

    /** Tries a remote and a plain link; true if either got stored. */
    static boolean remoteLinked() {
        // Detects a stored link by identity: a refused add leaves the previous link in place, so
        // the != check stays false.
        UUID id = player().getUUID();
        PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player());
        PCLink before = PCS.getLink(id);
        // Tries the remote form first, with a predicate that always allows, then a plain PCLink.
        PCS.addLink(id, pc, p -> true);
        boolean a = PCS.getLink(id) != before;
        before = PCS.getLink(id);
        PCS.addLink(new PCLink(pc, id));
        return a || PCS.getLink(id) != before;
    }

    // Job 12: Nuzlocke refuses forfeit, battle items, Revival Blessing, a blocked gimmick and remote PCs; balls, PC blocks and dead-battle writes pass.
    @Test
    void nuzlockeBattleAndPcGates() {
        rules("allow_tera", false, "nuzlocke_allow_revival_blessing", false);
        assertFalse(new ForfeitActionResponse().isValid(me(), MS, false));
        assertFalse(new HealItemActionResponse().isValid(me(), MS, false));
        // A plain Item is refused while a PokeBallItem is allowed.
        assertFalse(item(me(), new Item(new Item.Properties())));
        assertTrue(item(me(), new PokeBallItem()));
        assertFalse(move("tackle", "terastal"));
        assertFalse(move("Revival Blessing", null));
        assertTrue(move("tackle", null));
        // Neither remote link form is stored, while a ProximityPCLink is.
        assertFalse(remoteLinked());
        ProximityPCLink near = new ProximityPCLink(Cobblemon.INSTANCE.getStorage().getPC(player()), player().getUUID());
        PCS.addLink(near);
        assertSame(near, PCS.getLink(player().getUUID()));
        String s = String.join("\n", seen);
        for (String m : List.of("can't forfeit", "Items can't be used", "gimmick is turned off", "Revival Blessing is not",
                "PC at a PC block")) assertTrue(s.contains(m), m + " in " + s);
        PokemonBattle dead = new PokemonBattle(List.of());
        // Writing an action into a battle with no actors must not throw.
        assertDoesNotThrow(() -> dead.writeShowdownAction(">p1 move 1"));
    }

    // Gimmick gates: each id follows its own switch in any case, ultra rides mega, unknown ids pass, and they hold without Nuzlocke; one message per refusal.
    @Test
    void gimmickGates() {
        // Mega and Z-moves are off; the Dynamax and Tera switches keep their defaults.
        rules("allow_mega", false, "allow_zmoves", false, "nuzlocke_allow_revival_blessing", false);
        assertFalse(move("tackle", "Mega"));
        // ultra follows the mega switch, so it is refused too.
        assertFalse(move("tackle", "ultra"));
        assertFalse(move("tackle", "zmove"));
        assertTrue(move("tackle", "max"));
        assertTrue(move("tackle", "terastal"));
        // An unknown gimmick id passes.
        assertTrue(move("tackle", "dynamite"));
        seen.clear();
        // Revival Blessing and mega are both blocked here, yet only one message is written.
        assertFalse(move("revivalblessing", "mega"));
        assertEquals(1, seen.size(), seen.toString());
        // With Nuzlocke off, the gigantamax and tera switches still apply; MAX in capitals follows
        // allow_gigantamax.
        rules("enable_nuzlocke", false, "allow_gigantamax", false, "allow_tera", false);
        assertTrue(move("tackle", "mega"));
        assertTrue(move("tackle", "zmove"));
        assertFalse(move("tackle", "MAX"));
        assertFalse(move("tackle", "terastal"));
    }

    // Move/item rules: Revival Blessing matches in any spelling unless allowed; NPC and empty-bag items are refused silently; Nuzlocke off lifts every Nuzlocke gate.
    @Test
    void moveAndItemRules() {
        rules("nuzlocke_allow_revival_blessing", false);
        // The hyphenated spelling matches Revival Blessing as well.
        assertFalse(move("revival-blessing", null));
        seen.clear();
        // A wild actor's item is refused; together with the empty-bag refusal below, exactly one
        // line is added to seen.
        ActiveBattlePokemon npc = new ActiveBattlePokemon(new BattleActor(ActorType.WILD, List.of()));
        assertFalse(item(npc, new Item(new Item.Properties())));
        assertFalse(item(me(), null));
        assertEquals(1, seen.size(), seen.toString());
        // The default rules allow Revival Blessing.
        rules();
        assertTrue(move("Revival Blessing", null));
        // With Nuzlocke off, Revival Blessing passes even though its own switch is false.
        rules("enable_nuzlocke", false, "nuzlocke_allow_revival_blessing", false);
        seen.clear();
        assertTrue(move("Revival Blessing", null));
        assertTrue(new ForfeitActionResponse().isValid(me(), MS, false));
        assertTrue(new HealItemActionResponse().isValid(me(), MS, false));
        assertTrue(item(me(), new Item(new Item.Properties())));
        assertTrue(remoteLinked());
        // None of these passes wrote a message.
        assertTrue(seen.isEmpty(), seen.toString());
    }
}
