/*
 * Rejects a player's forfeit choice in a Cobblemon battle while NuzlockeManager.forfeitBlocked()
 * is true, by injecting at the head of ForfeitActionResponse.isValid and forcing it to return
 * false. When the acting side is a player with a live entity, a red chat message explains the
 * refusal.
 */
package com.talvozo.mixin;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.ForfeitActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.talvozo.nuzlocke.NuzlockeManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks forfeiting a battle while the Nuzlocke forfeit rule is active.
 */
@Mixin(value = ForfeitActionResponse.class, remap = false)
public abstract class ForfeitActionResponseMixin {

    @Inject(method = "isValid(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;Z)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$blockForfeit(ActiveBattlePokemon activeBattlePokemon,
                                               ShowdownMoveset showdownMoveSet,
                                               boolean forceSwitch,
                                               CallbackInfoReturnable<Boolean> cir) {
        // With the rule off, cir is left untouched, so the original isValid runs and decides as
        // usual.
        if (!NuzlockeManager.forfeitBlocked()) return;

        // Actors that are not a PlayerBattleActor get no message, but their forfeit is still
        // rejected below.
        if (activeBattlePokemon.getActor() instanceof PlayerBattleActor playerActor) {
            ServerPlayer player = playerActor.getEntity();
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable("message.cobblemon_routes.nuzlocke.forfeit_blocked")
                                .withStyle(ChatFormatting.RED),
                        false);
            }
        }
        // Setting a return value on this cancellable callback skips the original isValid body.
        cir.setReturnValue(false);
    }
}
