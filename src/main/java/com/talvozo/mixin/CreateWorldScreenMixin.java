package com.talvozo.mixin;

import com.talvozo.client.NuzlockeTab;
import com.talvozo.client.RoutesTab;

import java.util.Arrays;

import net.minecraft.client.gui.components.tabs.Tab;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Adds the Nuzlocke and Routes tabs to the create-world screen, after the game's own tabs, so
 * the rules can be chosen before the world exists (NuzlockeSetup applies what they park).
 */
@Mixin(value = CreateWorldScreen.class, remap = false)
public class CreateWorldScreenMixin {

    // The screen keeps no list of tabs; init() hands them all to the tab bar's builder at once, so
    // ours go onto the end of that array and the bar shows and switches them like the game's own.
    @ModifyArg(method = "init()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/components/tabs/TabNavigationBar$Builder;addTabs([Lnet/minecraft/client/gui/components/tabs/Tab;)Lnet/minecraft/client/gui/components/tabs/TabNavigationBar$Builder;"),
            remap = false)
    private Tab[] cobblemon_routes$addTabs(Tab[] tabs) {
        CreateWorldScreen self = (CreateWorldScreen) (Object) this;
        Tab[] all = Arrays.copyOf(tabs, tabs.length + 2);
        all[tabs.length] = new NuzlockeTab(self);
        all[tabs.length + 1] = new RoutesTab(self);
        return all;
    }
}
