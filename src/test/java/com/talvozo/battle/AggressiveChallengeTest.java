/*
 * Checks the rule under which a hit from an aggressive wild Pokémon starts a battle instead of
 * hurting the player: hurt returns false, health is unchanged and a battle is registered. Each
 * test starts with the rule on and 20 health. Afterwards any battle the player is in is closed and
 * survival mode restored, so a leftover battle cannot block the next test.
 */
package com.talvozo.battle;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.talvozo.InGame;
import com.talvozo.nuzlocke.NuzlockeData;
import com.talvozo.nuzlocke.NuzlockeRules;
import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameType;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class AggressiveChallengeTest extends InGame {
    /** Zubat's showdown id hashes into the aggressive 20 %. */
    static PokemonEntity wild(String species) {
        // A fresh entity on each call, so every hit in a test comes from a new attacker.
        PokemonEntity e = new PokemonEntity(player().level(), new Pokemon(PokemonSpecies.INSTANCE.getByName(species), 5));
        e.setPos(player().getX() + 2, player().getY(), player().getZ());
        player().serverLevel().addFreshEntity(e);
        return e;
    }

    static boolean hitBy(Entity attacker) {
        // One point of damage; the result is true when the hit lands and false when it was turned
        // into a battle.
        return player().hurt(new DamageSource(attacker), 1f);
    }

    static void aggressive(boolean on) {
        // Replaces the world's rules with the defaults plus this one flag, so any other rule
        // changed earlier goes back to its default.
        NuzlockeData.get(Launcher.server).configureWorld(NuzlockeRules.DEFAULTS.with("aggressive_pokemon_challenge", on));
    }

    @BeforeAll
    static void lead() {
        // Once for the class. The empty-party case in otherHitsLand shows a battle needs someone
        // in the party.
        give("bulbasaur", 5);
    }

    @BeforeEach
    void setUp() {
        aggressive(true);
        player().setHealth(20);
    }

    @AfterEach
    void endBattle() {
        PokemonBattle b = BattleRegistry.getBattleByParticipatingPlayer(player());
        if (b != null) BattleRegistry.closeBattle(b);
        player().setGameMode(GameType.SURVIVAL);
    }

    // Job 22: a hit from an aggressive wild species starts a battle instead of hurting the player.
    @Test
    void aggressiveWildHitStartsBattle() {
        PokemonEntity zubat = wild("zubat");
        assertFalse(hitBy(zubat));
        assertEquals(20, player().getHealth());
        assertTrue(zubat.isBattling());
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(player()));
    }

    // The hit lands with no battle: a species whose hash is negative (ivysaur), environment damage, an owned Pokémon, the rule off, a creative player, an empty party; one battle at a time.
    @Test
    void otherHitsLand() {
        Pokemon owned = new Pokemon(PokemonSpecies.INSTANCE.getByName("zubat"), 5);
        // Kept in the PC of a random UUID rather than the player's, so the entity built from it is
        // owned, but not by this player.
        Cobblemon.INSTANCE.getStorage().getPC(UUID.randomUUID(), null).add(owned);
        PokemonEntity pet = new PokemonEntity(player().level(), owned);
        for (Entity by : new Entity[]{wild("ivysaur"), null, pet}) assertTrue(hitBy(by));
        aggressive(false);
        assertTrue(hitBy(wild("zubat")));
        aggressive(true);
        player().setGameMode(GameType.CREATIVE);
        assertTrue(hitBy(wild("zubat")));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player()));
        player().setGameMode(GameType.SURVIVAL);
        // This empties the party, including the Bulbasaur from lead, so the next aggressive hit
        // has nothing to battle with and lands.
        emptyStores();
        assertTrue(hitBy(wild("zubat")));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player()));
        give("bulbasaur", 5);
        // With a party again, the first hit starts a battle; the second lands because the player
        // is already in one.
        assertFalse(hitBy(wild("zubat")));
        assertTrue(hitBy(wild("zubat")));
        // Seven hits were asserted to land at one point each: 20 − 7 = 13.
        assertEquals(13, player().getHealth());
    }
}
