// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.level.levelgen.RandomState.
package net.minecraft.world.level.levelgen;

public class RandomState {}
