// Stand-in for RCT (plain stand-in): com.gitlab.srcmc.rctmod.world.entities.TrainerMob.
package com.gitlab.srcmc.rctmod.world.entities;

import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import java.util.List;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** RCT's trainer, {@code rctmod:trainer}. A battle keeps the opponent here. */
public class TrainerMob extends Mob {
    private String trainerId = "";
    /** The player in battle with this trainer; the host or a test ends the battle by clearing it. */
    public Player opponent;
    /** Whether RCT would accept a battle (tests may refuse one). */
    public boolean battleable = true;

    public TrainerMob(EntityType<? extends TrainerMob> type, Level level) { super(type, level); }

    /** The host calls this once at start: registers {@code rctmod:trainer} and returns its type. */
    public static EntityType<TrainerMob> registerType() {
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("rctmod", "trainer"),
                new EntityType<>(TrainerMob::new));
    }

    public String getTrainerId() { return trainerId; }
    public void setTrainerId(String id) { trainerId = id; }
    public boolean isInBattle() { return opponent != null; }

    /** RCT refuses while in a battle or without trainer data. */
    public boolean couldBattleAgainst(Entity entity) { return battleable && !isInBattle() && !trainerId.isEmpty(); }

    /** RCT runs it as a Cobblemon battle the player takes part in (the host or a test closes it). */
    public void startBattleWith(Player player) {
        opponent = player;
        if (player instanceof ServerPlayer p) BattleRegistry.startBattle(List.of(new PlayerBattleActor(p, List.of())));
    }
}
