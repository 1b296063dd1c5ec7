// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.particles.ParticleTypes.
package net.minecraft.core.particles;

public class ParticleTypes {
}
