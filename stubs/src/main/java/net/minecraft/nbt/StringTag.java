// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.nbt.StringTag.
package net.minecraft.nbt;

public class StringTag {
}
