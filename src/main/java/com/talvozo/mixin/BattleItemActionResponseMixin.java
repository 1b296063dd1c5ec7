package com.talvozo.mixin;

import com.cobblemon.mod.common.battles.ActiveBattlePokemon;
import com.cobblemon.mod.common.battles.BagItemActionResponse;
import com.cobblemon.mod.common.battles.HealItemActionResponse;
import com.cobblemon.mod.common.battles.ShowdownMoveset;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.item.PokeBallItem;
import com.talvozo.nuzlocke.NuzlockeManager;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks battle-item use in Cobblemon battles while the Nuzlocke combat-item
 * rule is active (for example, potions).
 *
 * <p>Cancels the {@code isValid} check of {@link BagItemActionResponse} and
 * {@link HealItemActionResponse} so the action is rejected, and tells the
 * player why. Poké Balls are let through so catching still works.
 */
@Mixin(value = {BagItemActionResponse.class, HealItemActionResponse.class}, remap = false)
public abstract class BattleItemActionResponseMixin {

    // Runs at the head of isValid in both response classes. Setting false rejects the action
    // before Cobblemon's own checks. When the rule is off, the original check runs unchanged.
    @Inject(method = "isValid(Lcom/cobblemon/mod/common/battles/ActiveBattlePokemon;Lcom/cobblemon/mod/common/battles/ShowdownMoveset;Z)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$blockBattleItem(ActiveBattlePokemon activeBattlePokemon,
                                                  ShowdownMoveset showdownMoveSet,
                                                  boolean forceSwitch,
                                                  CallbackInfoReturnable<Boolean> cir) {
        if (!NuzlockeManager.combatItemsBlocked()) return;

        // Poké Ball items go through this path (wrapped in a
        // BagItemActionResponse) and must remain valid so normal catching
        // works. Only non-Ball items are blocked.
        if (((Object) this) instanceof BagItemActionResponse bag) {
            // With no bag item, returned stays null and the action is blocked like any other item.
            Item returned = bag.getBagItem() != null ? bag.getBagItem().getReturnItem() : null;
            // Balls are recognised by the type of their return item.
            if (returned instanceof PokeBallItem) return;
        }

        // Only player actors get a message. A non-player actor's item action is still rejected.
        if (activeBattlePokemon.getActor() instanceof PlayerBattleActor playerActor) {
            ServerPlayer player = playerActor.getEntity();
            if (player != null) {
                // false sends the message to chat instead of the action bar.
                player.displayClientMessage(
                        Component.translatable("message.cobblemon_routes.nuzlocke.battle_items_blocked")
                                .withStyle(ChatFormatting.RED),
                        false);
            }
        }
        // The rejection holds even when no message could be sent.
        cir.setReturnValue(false);
    }
}
