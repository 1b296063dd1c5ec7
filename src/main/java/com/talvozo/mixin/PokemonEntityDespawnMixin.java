package com.talvozo.mixin;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.talvozo.nuzlocke.DefeatedCatch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Keeps a defeated wild Pokémon in the world while its catch window is open, so walking away
 * doesn't despawn it before the player can throw a ball.
 */
@Mixin(value = PokemonEntity.class, remap = false)
public class PokemonEntityDespawnMixin {

    // At the head, so a Pokémon in its catch window skips the whole despawn check, distance rules included.
    @Inject(method = "checkDespawn()V", at = @At("HEAD"), cancellable = true, remap = false)
    private void cobblemon_routes$keepDefeated(CallbackInfo ci) {
        // DefeatedCatch removes the entity itself when the window lapses.
        if (DefeatedCatch.protectsFromDiscard((PokemonEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
