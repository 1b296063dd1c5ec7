// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.CompoundTag.
package net.minecraft.nbt;

public class CompoundTag {
}
