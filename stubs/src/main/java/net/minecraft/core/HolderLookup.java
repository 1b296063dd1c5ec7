// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.core.HolderLookup.
package net.minecraft.core;

public class HolderLookup {
}
