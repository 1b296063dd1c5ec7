// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.sounds.SoundEvents.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    private SoundEvents() {}

    /**
     * Six of the game's many sounds; others are absent here.
     */
    public static final SoundEvent ENDERMAN_TELEPORT = of("entity.enderman.teleport"),
            EXPERIENCE_ORB_PICKUP = of("entity.experience_orb.pickup"),
            GENERIC_EXTINGUISH_FIRE = of("entity.generic.extinguish_fire"),
            PLAYER_ATTACK_CRIT = of("entity.player.attack.crit"),
            PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep"),
            WITHER_SPAWN = of("entity.wither.spawn");

    private static SoundEvent of(String id) { return new SoundEvent(ResourceLocation.withDefaultNamespace(id)); }
}
