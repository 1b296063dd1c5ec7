/*
 * Rejects a player's move choice in a Cobblemon battle by injecting at the head of
 * MoveActionResponse.isValid and forcing false when either of two NuzlockeManager rules matches.
 * The gimmick check runs first and returns on a match, so a response that hits both rules shows
 * only the gimmick message. The notify helper sends red chat text only when the actor is a player
 * with a live entity.
 */
package com.talvozo.mixin;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.MoveActionResponse;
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
 * Blocks battle rules that target move choices: blocked battle gimmicks and
 * denied moves.
 */
@Mixin(value = MoveActionResponse.class, remap = false)
public abstract class MoveActionResponseMixin {

    @Inject(method = "isValid(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;Z)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$blockMove(ActiveBattlePokemon activeBattlePokemon,
                                            ShowdownMoveset showdownMoveSet,
                                            boolean forceSwitch,
                                            CallbackInfoReturnable<Boolean> cir) {
        // The cast goes through Object because the mixin class is not a MoveActionResponse at
        // compile time; at runtime this code runs inside one.
        MoveActionResponse self = (MoveActionResponse) (Object) this;

        String gimmick = self.getGimmickID();
        if (NuzlockeManager.gimmickBlocked(gimmick)) {
            notify(activeBattlePokemon, "message.cobblemon_routes.battle.gimmick_blocked");
            cir.setReturnValue(false);
            // Returning here keeps the move check from also firing and sending a second message.
            return;
        }

        String moveName = self.getMoveName();
        if (NuzlockeManager.moveDenied(moveName)) {
            notify(activeBattlePokemon, "message.cobblemon_routes.nuzlocke.revival_blessing_blocked");
            // If neither rule matches, cir is untouched and the original isValid result stands.
            cir.setReturnValue(false);
        }
    }

    /**
     * Shared by both rule checks so each sends its own message key under the same player and
     * null-entity guards.
     */
    private static void notify(ActiveBattlePokemon active, String key) {
        if (active.getActor() instanceof PlayerBattleActor playerActor) {
            ServerPlayer player = playerActor.getEntity();
            if (player != null) {
                player.displayClientMessage(
                        Component.translatable(key).withStyle(ChatFormatting.RED), false);
            }
        }
    }
}
