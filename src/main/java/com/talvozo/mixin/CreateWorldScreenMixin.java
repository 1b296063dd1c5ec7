package com.talvozo.mixin;

import com.talvozo.client.NuzlockeTab;
import com.talvozo.client.RoutesTab;

import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the Nuzlocke and Routes tabs to the create-world screen, after the game's own tabs, so
 * the rules can be chosen before the world exists (NuzlockeSetup applies what they park).
 */
@Mixin(value = CreateWorldScreen.class, remap = false)
public class CreateWorldScreenMixin {

    @Inject(method = "init", at = @At("TAIL"), remap = false)
    private void cobblemon_routes$addTabs(CallbackInfo ci) {
        CreateWorldScreen self = (CreateWorldScreen) (Object) this;
        self.tabs.add(new NuzlockeTab(self));
        self.tabs.add(new RoutesTab(self));
    }
}
