package com.talvozo.mixin;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.api.storage.pc.link.PCLink;
import com.cobblemon.mod.common.api.storage.pc.link.PCLinkManager;
import com.cobblemon.mod.common.api.storage.pc.link.ProximityPCLink;
import com.talvozo.nuzlocke.NuzlockeManager;

import java.util.UUID;

import kotlin.jvm.functions.Function1;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Blocks remote PC links from being registered when the Nuzlocke rules
 * disable remote PC access for the player. Proximity PC links
 * ({@link ProximityPCLink}) are always allowed through.
 */
@Mixin(value = PCLinkManager.class, remap = false)
public class PCLinkManagerMixin {

    /**
     * Covers the overload that receives a built link. Proximity links return before the rule is
     * consulted.
     */
    @Inject(method = "addLink(Lcom/cobblemon/mod/common/api/storage/pc/link/PCLink;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$gatePcLink(PCLink link, CallbackInfo ci) {
        // Links from a nearby physical PC are never blocked.
        if (link instanceof ProximityPCLink) return;
        // Cancelling at the head skips the registration, so the link is never stored.
        if (NuzlockeManager.blockRemotePcLink(link.getPlayerID())) {
            ci.cancel();
        }
    }

    /**
     * This overload builds the link from an id, store and permission. There is no link type to
     * inspect, so every call is checked against the rule.
     */
    @Inject(method = "addLink(Ljava/util/UUID;Lcom/cobblemon/mod/common/api/storage/pc/PCStore;Lkotlin/jvm/functions/Function1;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$gateRemotePcLink(UUID playerID, PCStore pc, Function1<?, Boolean> permission, CallbackInfo ci) {
        if (NuzlockeManager.blockRemotePcLink(playerID)) {
            ci.cancel();
        }
    }
}
