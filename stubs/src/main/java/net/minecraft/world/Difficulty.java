// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.Difficulty.
package net.minecraft.world;

public enum Difficulty {
    PEACEFUL, EASY, NORMAL, HARD
}
