// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.SectionPos.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {}

    public static int blockToSectionCoord(int c) { return c >> 4; }
}
