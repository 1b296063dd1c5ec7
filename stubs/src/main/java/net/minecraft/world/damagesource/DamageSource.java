// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.damagesource.DamageSource.
package net.minecraft.world.damagesource;

public class DamageSource {
}
