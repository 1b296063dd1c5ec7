// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.util.RandomSource.
package net.minecraft.util;

import java.util.Random;

public class RandomSource extends Random {
    public RandomSource(long seed) { super(seed); }
}
