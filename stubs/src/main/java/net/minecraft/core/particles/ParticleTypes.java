// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {}

    /**
     * These are plain named records here, not registered particle types as in the game.
     */
    public static final ParticleOptions ANGRY_VILLAGER = new ParticleOptions("angry_villager"),
            CLOUD = new ParticleOptions("cloud"), CRIT = new ParticleOptions("crit"),
            ELECTRIC_SPARK = new ParticleOptions("electric_spark"), HAPPY_VILLAGER = new ParticleOptions("happy_villager"),
            LARGE_SMOKE = new ParticleOptions("large_smoke"), SMOKE = new ParticleOptions("smoke");
}
