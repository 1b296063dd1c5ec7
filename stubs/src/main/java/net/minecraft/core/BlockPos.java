// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.BlockPos.
package net.minecraft.core;

public class BlockPos {
}
