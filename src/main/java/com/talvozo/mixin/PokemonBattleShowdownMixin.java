package com.talvozo.mixin;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.battles.runner.ShowdownService;
import com.talvozo.TalvoZo;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Guards writes of battle actions to a Showdown battle that may already have
 * ended.
 *
 * <p>We redirect the inner {@code ShowdownService.send} call in
 * {@link PokemonBattle#writeShowdownAction} so that anything it throws is
 * logged and swallowed instead of propagating to the caller.</p>
 *
 * <p>This is narrow on purpose (only {@code writeShowdownAction}).</p>
 */
@Mixin(value = PokemonBattle.class, remap = false)
public abstract class PokemonBattleShowdownMixin {

    /**
     * Replaces only the send call inside writeShowdownAction. Other callers of
     * ShowdownService.send are not affected.
     */
    @Redirect(
            method = "writeShowdownAction([Ljava/lang/String;)V",
            at = @At(value = "INVOKE",
                    target = "Lcom/cobblemon/mod/common/battles/runner/ShowdownService;send(Ljava/util/UUID;[Ljava/lang/String;)V"),
            remap = false)
    private void cobblemon_routes$safeShowdownSend(ShowdownService service, UUID battleId, String[] messages) {
        // Catches Throwable, so Errors are swallowed as well. The caller continues as if the write
        // had succeeded. Only t.toString() is logged, with no stack trace.
        try {
            service.send(battleId, messages);
        } catch (Throwable t) {
            TalvoZo.LOGGER.warn(
                    "[Cobblemon Routes] Suppressed a Showdown write to a dead battle ({}): {}",
                    battleId, t.toString());
        }
    }
}
