/*
 * Drives soul-link requests through chat commands sent by the main player and by extra joined
 * players, then checks the chat each player sees, the links stored in SoullockData and what a link
 * does on send-out and on death. join, as and give build each scene, and rules rewrites the
 * world's Nuzlocke rules. fresh and leave put shared state back between tests, so each test starts
 * with default rules, an unlinked main player, empty stores and no guests. The last test works on
 * SoullockData directly, through a server restart and hand-built NBT.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;
import com.talvozo.InGame;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class SoullockTest extends InGame {
    /**
     * Every player made by join is kept here so leave can remove them from the server after each
     * test.
     */
    static final List<ServerPlayer> guests = new ArrayList<>();

    static ServerPlayer join(String name) {
        // Each guest gets a random UUID, so a link made in one test can't match a guest of the
        // same name in another.
        ServerPlayer p = new ServerPlayer(Launcher.server, Launcher.server.overworld(), new GameProfile(UUID.randomUUID(), name));
        Launcher.server.getPlayerList().placeNewPlayer(p);
        // Guest output goes into the same seen list as the main player's, prefixed with the
        // guest's name, which is how the assertions tell who received a message.
        p.out = s -> seen.add(name + "> " + s);
        guests.add(p);
        return p;
    }

    static String as(ServerPlayer p, String cmd) {
        // seen is cleared first, so the result holds only lines produced by this one command, for
        // any player.
        seen.clear();
        Launcher.server.getCommands().performPrefixedCommand(p.createCommandSourceStack(), cmd);
        return String.join("\n", seen);
    }

    static Pokemon give(ServerPlayer p, String species) {
        // Always level 5. This overload takes a player, unlike the inherited give(species, level)
        // used for the main player.
        Pokemon m = new Pokemon(PokemonSpecies.INSTANCE.getByName(species), 5);
        Cobblemon.INSTANCE.getStorage().getParty(p).add(m);
        return m;
    }

    static SoullockData data() {
        return SoullockData.get(Launcher.server);
    }

    static void rules(Object... kv) {
        // Every call starts again from the defaults with a 15-second request timeout, so rules()
        // with no pairs resets the world and earlier changes never carry over. Arguments come as
        // key, value pairs: an Integer value uses the int overload and any other value is cast to
        // boolean, so a String value throws ClassCastException and an odd count throws
        // ArrayIndexOutOfBoundsException.
        NuzlockeRules r = NuzlockeRules.DEFAULTS.with("soullock_request_seconds", 15);
        for (int i = 0; i < kv.length; i += 2)
            r = kv[i + 1] instanceof Integer n ? r.with((String) kv[i], n) : r.with((String) kv[i], (boolean) kv[i + 1]);
        NuzlockeData.get(Launcher.server).configureWorld(r);
    }

    @BeforeEach
    void fresh() {
        rules();
        // Unlinking the main player clears groups left over from an earlier test, since the world
        // data lasts longer than a single test.
        data().unlinkPlayer(player().getUUID());
        emptyStores();
    }

    @AfterEach
    void leave() {
        // Guests are removed after each test so later tests see only the main player.
        guests.forEach(Launcher.server.getPlayerList()::remove);
        guests.clear();
    }

    // Job 17: a link request expires, a renewed one is accepted slot by slot; a partner away blocks the send-out; a death faints the partner.
    @Test
    void soullockLinkGuardAndSharedDeath() {
        ServerPlayer misty = join("Misty");
        Pokemon a0 = give("squirtle", 5), a1 = give("pidgey", 5), b0 = give(misty, "caterpie"), b1 = give(misty, "rattata");
        assertTrue(run("/nuzlocke soullock link Misty").contains("request sent to 1 player(s)"));
        assertTrue(String.join("\n", seen).contains("Misty> [chat] Player wants to soul-link with you"));
        seen.clear();
        // 300 ticks is 15 seconds at 20 ticks a second, which is the request timeout set in rules,
        // so the request lapses here. Both the sender and Misty get an expiry line, hence the
        // count of 2.
        tick(300);
        assertEquals(2, seen.stream().filter(s -> s.contains("request expired")).count(), seen.toString());
        // The same link command, sent through the /talvozo alias, renews the request.
        run("/talvozo soullock link Misty");
        assertTrue(as(misty, "/nuzlocke soullock accept").contains("Soul-linked Player + Misty: 2 pair(s) linked."));
        assertTrue(run("/nuzlocke soullock status").contains("Soul links: 2"));
        // Removing Misty's slot-0 Pokémon leaves Squirtle's partner out of the party, so sending
        // Squirtle out is cancelled. Pidgey's partner Rattata is still present, so Pidgey may
        // fight.
        Cobblemon.INSTANCE.getStorage().getParty(misty).remove(b0);
        assertTrue(CobblemonEvents.POKEMON_SENT_PRE.post(new CobblemonEvents.PokemonEvent(player(), a0)).isCanceled());
        assertTrue(String.join("\n", seen).contains("Squirtle is soul-linked and can't fight"));
        assertFalse(CobblemonEvents.POKEMON_SENT_PRE.post(new CobblemonEvents.PokemonEvent(player(), a1)).isCanceled());
        seen.clear();
        // When Pidgey's health reaches zero, its linked Rattata is marked dead and fainted, and
        // Misty is told.
        a1.setCurrentHealth(0);
        assertTrue(NuzlockeManager.isDead(b1) && b1.isFainted());
        assertTrue(String.join("\n", seen).contains("Misty> [chat] Rattata died with its soul-linked partner"), seen.toString());
        assertTrue(run("/nuzlocke soullock summary").contains("Soullock — Linked Teams"));
    }

    // Slot matching: slot i pairs with slot i, skipping slots with a dead, linked or missing Pokémon; no slot left refuses; teams changed before accept links nothing.
    @Test
    void slotMatching() {
        ServerPlayer misty = join("Misty");
        Pokemon[] a = new Pokemon[5], b = new Pokemon[5];
        for (int i = 0; i < 5; i++) {
            a[i] = give("pidgey", 5);
            b[i] = give(misty, "rattata");
        }
        // Slot setup: slots 0 and 4 are clean, a[1] is marked dead, b[2] joins another group with
        // an unrelated Pokémon and player, and b[3] leaves the party. Only slots 0 and 4 can pair.
        a[1].getPersistentData().putBoolean(NuzlockeManager.DEAD_KEY, true);
        data().createGroup(Map.of(b[2].getUuid(), misty.getUUID(), UUID.randomUUID(), UUID.randomUUID()));
        Cobblemon.INSTANCE.getStorage().getParty(misty).remove(b[3]);
        run("/nuzlocke soullock link Misty");
        assertTrue(as(misty, "/nuzlocke soullock accept").contains("2 pair(s) linked"));
        // Each slot pair forms its own two-member group that maps each Pokémon UUID to its owner's
        // UUID.
        assertEquals(Map.of(a[0].getUuid(), player().getUUID(), b[0].getUuid(), misty.getUUID()), data().groupOf(a[0].getUuid()).members());
        assertTrue(data().groupOf(a[4].getUuid()).members().containsKey(b[4].getUuid()));
        assertFalse(data().isLinked(a[1].getUuid()) || data().isLinked(a[2].getUuid()) || data().isLinked(a[3].getUuid()));
        // Slots 0 and 4 are now linked and slots 1 to 3 are still blocked, so a second request is
        // refused outright.
        assertTrue(run("/nuzlocke soullock link Misty").contains("No linkable slots"));
        // The caterpie fills Misty's empty slot 3, which opens a pair with a[3]. a[3] then dies
        // before Misty accepts, so the accept re-checks the slots and links nothing, and the two
        // earlier groups remain.
        give(misty, "caterpie");
        assertTrue(run("/nuzlocke soullock link Misty").contains("request sent"));
        a[3].setCurrentHealth(0);
        assertTrue(as(misty, "/nuzlocke soullock accept").contains("teams changed"));
        assertEquals(2, data().groupsOf(player().getUUID()).size());
    }

    // Link refusals: turned off, only yourself, over the player limit; decline tells everyone; accept or decline with nothing pending; unlink counts groups.
    @Test
    void linkRefusalsDeclineAndUnlink() {
        ServerPlayer misty = join("Misty"), brock = join("Brock");
        give("pidgey", 5);
        give(misty, "rattata");
        give(brock, "caterpie");
        // With enable_soullock false, the link is refused before any other check.
        rules("enable_soullock", false);
        assertTrue(run("/nuzlocke soullock link Misty").contains("Soullock is turned off"));
        // This call also sets enable_soullock back to its default, because each rules call starts
        // from the defaults.
        rules("soullock_max_players", 2);
        assertTrue(run("/nuzlocke soullock link Player").contains("at least one OTHER"));
        // The sender counts toward the limit, so the sender plus two partners makes three, over
        // the cap of 2.
        assertTrue(run("/nuzlocke soullock link Misty Brock").contains("at most 2 players"));
        assertTrue(run("/nuzlocke soullock link Misty").contains("request sent"));
        as(misty, "/nuzlocke soullock decline");
        // Both the sender and Misty are told of the decline.
        assertEquals(2, seen.stream().filter(s -> s.contains("request was declined")).count(), seen.toString());
        assertTrue(as(misty, "/nuzlocke soullock accept").contains("no pending"));
        assertTrue(as(brock, "/nuzlocke soullock decline").contains("no pending"));
        rules();
        // A three-player request completes only when every partner has accepted. Misty's accept
        // alone links nothing, and Brock's accept reports the three-way group of one pair.
        run("/nuzlocke soullock link Misty Brock");
        as(misty, "/nuzlocke soullock accept");
        assertTrue(as(brock, "/nuzlocke soullock accept").contains("Player + Misty + Brock: 1 pair(s)"));
        // When Misty leaves the three-member group, Player and Brock remain, so the group stays
        // and the main player still has one.
        assertTrue(as(misty, "/nuzlocke soullock unlink").contains("1 soul link(s) dissolved"));
        assertEquals(1, data().groupsOf(player().getUUID()).size());
    }

    // SoullockData: groups survive a save and restart; unlinking dissolves groups left with one member; saves without groups or with corrupt keys load safely.
    @Test
    void soullockDataSaveReloadAndLegacy() {
        UUID p1 = UUID.randomUUID(), p2 = UUID.randomUUID(), p3 = UUID.randomUUID();
        UUID a = UUID.randomUUID(), b = UUID.randomUUID(), c = UUID.randomUUID(), d = UUID.randomUUID(), e = UUID.randomUUID();
        data().createGroup(Map.of(a, p1, b, p2, c, p3));
        data().createGroup(Map.of(d, p1, e, p2));
        java.nio.file.Path world = Launcher.server.getWorldPath();
        // Stopping and starting the server on the same world path checks that groups are saved and
        // read back.
        Launcher.stopServer();
        Launcher.startServer(world, false);
        assertEquals(Map.of(a, p1, b, p2, c, p3), data().groupOf(b).members());
        assertEquals(2, data().groupsOf(p1).size());
        // unlinkPlayer returns how many groups p2 was in. The d–e group is left with only d, so it
        // is dissolved and d is no longer linked, while the a–b–c group keeps a and c.
        assertEquals(2, data().unlinkPlayer(p2));
        assertFalse(data().isLinked(d) || data().isLinked(e) || data().isLinked(b));
        assertEquals(Map.of(a, p1, c, p3), data().groupOf(c).members());
        // An empty tag with no groups list loads as no groups.
        assertTrue(SoullockData.fromNbt(new CompoundTag(), null).groupsOf(p1).isEmpty());
        ListTag groups = new ListTag();
        // The first group has one good entry and one key that isn't a UUID. The second has two
        // good entries and one bad key. Bad keys are dropped, which leaves the first group with a
        // single member, so it is discarded, and leaves the second group with a and b.
        for (UUID[] g : new UUID[][]{{a, p1, null, p2}, {a, p1, b, p2, null, p3}}) {
            CompoundTag t = new CompoundTag();
            for (int i = 0; i < g.length; i += 2) t.putUUID(g[i] == null ? "not-a-uuid" : g[i].toString(), g[i + 1]);
            groups.add(t);
        }
        CompoundTag old = new CompoundTag();
        old.put("groups", groups);
        SoullockData loaded = SoullockData.fromNbt(old, null);
        assertEquals(Map.of(a, p1, b, p2), loaded.groupOf(a).members());
        assertEquals(1, loaded.groupsOf(p1).size());
    }
}
