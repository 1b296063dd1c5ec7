// Stand-in for Cobblemon (plain host stand-in): com.cobblemon.mod.common.api.events.pokeball.PokeBallCaptureCalculatedEvent.
package com.cobblemon.mod.common.api.events.pokeball;

import com.cobblemon.mod.common.api.pokeball.catching.CaptureContext;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import net.minecraft.world.entity.LivingEntity;

// The host posts it with the rolled result and uses getCaptureResult() afterwards.
public class PokeBallCaptureCalculatedEvent {
    private final LivingEntity thrower;
    private final PokemonEntity pokemonEntity;
    private CaptureContext captureResult;

    /**
     * Takes no ball entity, unlike Cobblemon's event, which also carries the thrown Poké Ball.
     */
    public PokeBallCaptureCalculatedEvent(LivingEntity thrower, PokemonEntity pokemonEntity, CaptureContext captureResult) {
        this.thrower = thrower;
        this.pokemonEntity = pokemonEntity;
        this.captureResult = captureResult;
    }

    public LivingEntity getThrower() { return thrower; }

    public PokemonEntity getPokemonEntity() { return pokemonEntity; }

    public CaptureContext getCaptureResult() { return captureResult; }

    public void setCaptureResult(CaptureContext captureResult) { this.captureResult = captureResult; }
}
