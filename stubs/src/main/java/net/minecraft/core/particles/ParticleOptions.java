// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.particles.ParticleOptions.
package net.minecraft.core.particles;

/** A particle kind; the plain host draws nothing. */
public record ParticleOptions(String name) {}
