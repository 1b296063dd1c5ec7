/*
 * Runs route trainers inside a live server tick loop: a trainer spawned beside the player must
 * challenge only after a delay, record an owed engagement while the battle runs, clear it when the
 * battle ends, then cool down, restart its delay when the player leaves, and skirmish with another
 * trainer when the player is away. The trainer id joey, with one level-5 pidgey, is registered for
 * the whole class and removed afterwards so the shared trainer manager keeps no test data. The
 * tick counts between assertions set the timing each rule must meet.
 */
package com.talvozo.route;

import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.gitlab.srcmc.rctmod.api.RCTMod;
import com.gitlab.srcmc.rctmod.world.entities.TrainerMob;
import com.talvozo.InGame;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Launcher;

class RouteTrainersTest extends InGame {
    @BeforeAll
    static void trainers() {
        RCTMod.getInstance().getTrainerManager().trainers.put("joey", new RCTMod.TrainerData("normal", 1f, List.of(new RCTMod.Member("pidgey", 5, false))));
    }

    @AfterAll
    static void noTrainers() {
        RCTMod.getInstance().getTrainerManager().trainers.remove("joey");
    }

    /**
     * Spawns at the player's height offset by dx and dz blocks; the trainer id is set only after
     * the spawn returns.
     */
    static TrainerMob trainer(int dx, int dz) {
        BlockPos p = player().blockPosition().offset(dx, 0, dz);
        TrainerMob t = (TrainerMob) BuiltInRegistries.ENTITY_TYPE.get(ResourceLocation.fromNamespaceAndPath("rctmod", "trainer"))
                .spawn(Launcher.server.overworld(), p, MobSpawnType.MOB_SUMMONED);
        t.setTrainerId("joey");
        return t;
    }

    static BlockPos owed() {
        return RouteData.get(Launcher.server.overworld()).owedEngagement(player().getUUID());
    }

    /**
     * The battle is looked up before the victory is posted, with the player as sole winner, and
     * closed after; opponent is reset by hand so the next phase starts unlocked.
     */
    static void end(TrainerMob t) {
        PokemonBattle b = BattleRegistry.getBattleByParticipatingPlayer(player());
        CobblemonEvents.BATTLE_VICTORY.post(new CobblemonEvents.BattleVictory(List.of(new PlayerBattleActor(player(), List.of())), List.of()));
        BattleRegistry.closeBattle(b);
        t.opponent = null;
    }

    // Job 21: challenge after the delay, debt cleared at battle end, cooldown (overridden by a debt), RCT refusal.
    @Test
    void trainerChallengesAfterDelayThenCoolsDown() {
        TrainerMob t = trainer(5, 0);
        tick(10);
        // Nothing after 10 ticks but a challenge by 30, so the delay falls between the two.
        assertNull(t.opponent, "the challenge waits for the delay");
        tick(20);
        assertSame(player(), t.opponent);
        tick(40);
        assertEquals(t.blockPosition(), owed(), "owed while the battle runs");
        end(t);
        assertNull(owed());
        tick(60);
        assertNull(t.opponent, "cooldown after an engagement");
        // A debt set by hand makes the trainer challenge again within 40 ticks despite the
        // cooldown.
        RouteData.get(Launcher.server.overworld()).setOwedEngagement(player().getUUID(), t.blockPosition());
        tick(40);
        assertSame(player(), t.opponent);
        end(t);
        RouteData.get(Launcher.server.overworld()).setOwedEngagement(player().getUUID(), t.blockPosition());
        // With battleable false the challenge is refused, and the debt is cleared instead of left
        // owed.
        t.battleable = false;
        tick(40);
        assertNull(t.opponent);
        assertNull(owed());
        t.discard();
    }

    // A player who walks off during the grace evades it: back in range, the trainer cues and waits again.
    @Test
    void leavingDuringTheGraceDropsTheLock() {
        TrainerMob t = trainer(5, 0);
        BlockPos home = player().blockPosition();
        tick(10);
        // The player stays 40 blocks east for 40 ticks, then returns; the full delay must run
        // again before a challenge.
        run("/tp " + (home.getX() + 40) + " " + home.getY() + " " + home.getZ());
        tick(40);
        run("/tp " + home.getX() + " " + home.getY() + " " + home.getZ());
        tick(10);
        assertNull(t.opponent, "the challenge waits for the delay again");
        tick(20);
        assertSame(player(), t.opponent);
        end(t);
        t.discard();
    }

    // Job 21: two trainers near each other, away from the player, skirmish with cosmetic lead Pokémon.
    @Test
    void nearbyTrainersSkirmish() {
        // The two stand 8 blocks apart and at least 22 blocks from the player, so they engage each
        // other and not the player.
        TrainerMob a = trainer(22, 10), b = trainer(30, 10);
        tick(20);
        AABB box = new AABB(a.getX() - 8, a.getY() - 4, a.getZ() - 8, b.getX() + 8, b.getY() + 4, b.getZ() + 8);
        List<Entity> mons = Launcher.server.overworld().getEntities(null, box, e -> e instanceof PokemonEntity);
        assertEquals(2, mons.size());
        for (Entity m : mons) {
            assertEquals("pidgey", ((PokemonEntity) m).getPokemon().getSpecies().getName());
            // The lead Pokémon have no AI and carry the unbattleable flag, so the player cannot
            // fight them.
            assertTrue(((PokemonEntity) m).isNoAi() && m.getEntityData().get(PokemonEntity.getUNBATTLEABLE()));
        }
        assertNull(a.opponent);
        // Within 340 more ticks the duel ends and both Pokémon are removed.
        tick(340);
        assertTrue(mons.stream().allMatch(Entity::isRemoved), "the duel ends and its Pokémon fade");
        a.discard();
        b.discard();
    }
}
