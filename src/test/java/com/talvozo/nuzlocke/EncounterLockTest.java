/*
 * Exercises the first-encounter lock through real Cobblemon events on a running server. It checks
 * the chat lines gathered in `seen` and the ZoneState that NuzlockeData stores for the player. The
 * helpers spawn a wild Pokémon at the player, start a PvE battle with it, post a ball-hit or
 * capture-calculated event and read the zone state at the entity's block position. Started battles
 * go into a static list that the after-each hook closes. The second test checks how zone keys are
 * built from towns, routes, structures and dimensions, and how keys turn back into positions and
 * names.
 */
package com.talvozo.nuzlocke;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFledEvent;
import com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent;
import com.cobblemon.mod.common.api.events.pokeball.ThrownPokeballHitEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokeball.EmptyPokeBallEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.talvozo.InGame;
import com.talvozo.route.RouteData;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class EncounterLockTest extends InGame {
    /**
     * Every battle started through battle() is recorded here, so closeBattles can end it after
     * each test even when an assertion fails partway through.
     */
    static final List<PokemonBattle> battles = new ArrayList<>();

    @AfterEach
    void closeBattles() {
        // The test also calls this directly, so a later Pokémon does not meet an open battle;
        // clearing the list stops the after-each hook from closing the same battles again.
        battles.forEach(BattleRegistry::closeBattle);
        battles.clear();
    }

    static ServerLevel level(net.minecraft.resources.ResourceKey<Level> k) { return Launcher.server.getLevel(k); }

    static PokemonEntity wild(String props, ServerLevel at) {
        // The properties string is split on spaces into key=value pairs; "pidgey level=3 shiny"
        // gives the species, level 3 and the shiny flag.
        PokemonEntity e = PokemonProperties.Companion.parse(props, " ", "=").createEntity(at);
        // The Pokémon stands on the player, and state() later looks up its zone from this block
        // position.
        e.setPos(player().getX(), player().getY(), player().getZ());
        at.addFreshEntity(e);
        return e;
    }

    static PokemonBattle battle(PokemonEntity e) {
        // Clearing first leaves in `seen` only the messages that the battle start produces.
        seen.clear();
        // The cast assumes the battle starts; a failed start would throw ClassCastException here.
        PokemonBattle b = ((SuccessfulBattleStart) BattleBuilder.INSTANCE.pve(player(), e)).getBattle();
        battles.add(b);
        return b;
    }

    static EmptyPokeBallEntity ball(PokemonEntity e) {
        // The ball is never added to the level; it only serves as the event's projectile, placed
        // on the target.
        EmptyPokeBallEntity b = new EmptyPokeBallEntity(e.level(), player());
        b.setPos(e.getX(), e.getY(), e.getZ());
        return b;
    }

    static boolean stopped(PokemonEntity e) {
        seen.clear();
        // True when a listener cancelled the hit; `seen` is cleared first so the refusal message
        // can be compared exactly.
        return CobblemonEvents.THROWN_POKEBALL_HIT.post(new ThrownPokeballHitEvent(ball(e), e)).isCanceled();
    }

    static boolean catches(PokemonEntity e) {
        // The capture context is the same every time, so a false result here comes from listeners
        // changing the outcome, as for the locked Pidgey below.
        return CobblemonEvents.POKE_BALL_CAPTURE_CALCULATED.post(new PokeBallCaptureCalculatedEvent(player(), e,
                new CaptureContext(3, true, false))).getCaptureResult().isSuccessfulCapture();
    }

    static ZoneState state(PokemonEntity e) {
        // The zone comes from the entity's own level and block position, so the dimension alone
        // can change the key.
        return NuzlockeManager.zoneStateAt(NuzlockeData.get(Launcher.server), player().getUUID(),
                NuzlockeManager.zoneKey(e.level(), e.blockPosition()));
    }

    @Test // job 6: first wild Pokémon registered per zone, others stopped/failing, shinies exempt, capture/flee/faint settle it
    void firstEncounterLock() {
        // Rules start from defaults with the defeated-catch window off, so only the lock decides
        // the outcomes below.
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeRules.DEFAULTS.with("defeated_catch_window", "OFF"));
        // The player needs a party Pokémon to start the PvE battles.
        give("bulbasaur", 20);
        ServerLevel ow = level(Level.OVERWORLD);
        // All three spawn on the player in the overworld and so share one zone; the shiny one
        // checks the shiny exemption.
        PokemonEntity rat = wild("rattata level=3", ow), pid = wild("pidgey level=3", ow), shiny = wild("pidgey level=3 shiny", ow);
        String name = NuzlockeManager.zoneName(NuzlockeManager.zoneKey(ow, rat.blockPosition())).getString();
        battle(rat);
        assertTrue(seen.contains("[chat] First encounter in " + name + ": Rattata"), seen::toString);
        assertEquals(ZoneState.ENCOUNTERED, state(rat));
        // Ends the Rattata battle before the Pidgey checks begin.
        closeBattles();
        assertTrue(stopped(pid));
        assertEquals(List.of("[chat] You already had your encounter here."), seen);
        // Inside a battle the lock no longer cancels the ball hit; it makes the capture fail
        // instead.
        battle(pid);
        assertTrue(seen.contains("[chat] You already had your encounter here; this Pokémon can't be caught."), seen::toString);
        assertFalse(stopped(pid));
        assertFalse(catches(pid));
        closeBattles();
        assertFalse(stopped(shiny));
        assertTrue(catches(shiny));
        assertFalse(stopped(rat));
        assertTrue(catches(rat));
        // The caught Pokémon is put in the party before the capture event, as a real capture would
        // leave it.
        Cobblemon.INSTANCE.getStorage().getParty(player()).add(rat.getPokemon());
        seen.clear();
        CobblemonEvents.POKEMON_CAPTURED.post(new PokemonCapturedEvent(rat.getPokemon(), player(), ball(rat)));
        assertTrue(seen.contains("[chat] Caught the encounter for " + name + "."), seen::toString);
        assertEquals(ZoneState.CAPTURED, state(rat));

        // The Nether zone is Wilderness, as the fled message shows, so this encounter does not
        // touch the overworld zone.
        PokemonEntity cat = wild("caterpie level=2", level(Level.NETHER));
        PokemonBattle b = battle(cat);
        // The first actor is the player's, which is why the cast holds.
        CobblemonEvents.BATTLE_FLED.post(new BattleFledEvent(b, (PlayerBattleActor) b.getActors().get(0)));
        assertTrue(seen.contains("[chat] You fled. The encounter for Wilderness is lost."), seen::toString);
        assertEquals(ZoneState.FAILED, state(cat));
        PokemonEntity end = wild("rattata level=2", level(Level.END));
        battle(end);
        // Dropping the wild Pokémon to 0 HP while the battle is open counts as it fainting.
        end.getPokemon().setCurrentHealth(0);
        assertTrue(seen.contains("[chat] The wild Pokémon fainted. The encounter for Wilderness is lost."), seen::toString);
        assertEquals(ZoneState.FAILED, state(end));
    }

    @Test // zone keys: town within 64 beats a nearer route, route within 32, structure, wilderness; positions and names parse back
    void zoneKeys() {
        ServerLevel ow = level(Level.OVERWORLD);
        RouteData routes = RouteData.get(ow);
        // Two cities 400 blocks apart along x, far from the other test's spawn area.
        BlockPos a = new BlockPos(-6000, 70, -6000), b = new BlockPos(-6400, 80, -6000);
        routes.addCity(a, "Testville");
        // A city with no name shows as "Town" further down.
        routes.addCity(b, null);
        routes.markCompleted(a, b);
        String route = routes.getOrAssignRouteName(a, b, "Test");
        // The offset (-60, 0, 10) lies about 61 blocks from city a, which is inside the town
        // radius.
        assertEquals("city|" + a.asLong(), NuzlockeManager.zoneKey(ow, a.offset(-60, 0, 10)));
        // This point is 30 blocks off the line between the cities and 200 blocks from each, so it
        // falls on the route; at 40 blocks off (next check) it does not.
        String rk = NuzlockeManager.zoneKey(ow, new BlockPos(-6200, 70, -5970));
        assertEquals("route|" + RouteData.edgeKey(a, b), rk);
        assertNotEquals(rk, NuzlockeManager.zoneKey(ow, new BlockPos(-6200, 70, -5960)));
        // The route position takes the x and z midpoint of the two cities: (-6000 + -6400) / 2 =
        // -6200 and z stays -6000.
        assertEquals(new BlockPos(-6200, 80, -6000), NuzlockeManager.zonePosition(rk));
        assertEquals(route, NuzlockeManager.zoneName(rk).getString());
        assertEquals(a, NuzlockeManager.zonePosition("city|" + a.asLong()));
        assertEquals("Testville", NuzlockeManager.zoneName("city|" + a.asLong()).getString());
        assertEquals("Town", NuzlockeManager.zoneName("city|" + b.asLong()).getString());
        BlockPos hut = new BlockPos(9000, 70, 9000);
        // Loads the chunk before the structure is placed into it.
        ow.getChunk(hut.getX() >> 4, hut.getZ() >> 4);
        // The structure key uses the centre of the bounding box, not the point where the hut was
        // placed.
        BlockPos c = ow.placeStructure(ResourceLocation.withDefaultNamespace("swamp_hut"), hut).getBoundingBox().getCenter();
        String sk = NuzlockeManager.zoneKey(ow, hut.offset(5, 0, -5));
        assertEquals("structure|minecraft:swamp_hut|" + c.asLong(), sk);
        assertEquals(c, NuzlockeManager.zonePosition(sk));
        assertEquals("Swamp hut", NuzlockeManager.zoneName(sk).getString());
        // The same coordinates as city a give wilderness in the Nether, because towns and routes
        // only take effect in the overworld level.
        String nk = NuzlockeManager.zoneKey(level(Level.NETHER), a);
        assertEquals("minecraft:the_nether|wilderness", nk);
        assertNull(NuzlockeManager.zonePosition(nk));
        // A city key whose number part does not parse yields null instead of an exception.
        assertNull(NuzlockeManager.zonePosition("city|north"));
        assertEquals("Wilderness", NuzlockeManager.zoneName(nk).getString());
        assertEquals("biome.minecraft.plains", NuzlockeManager.zoneName("biome|minecraft:plains").getString());
    }
}
