// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.biome.BiomeSource.
package net.minecraft.world.level.biome;

public class BiomeSource {}
