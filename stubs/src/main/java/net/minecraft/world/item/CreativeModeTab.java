// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.item.CreativeModeTab.
package net.minecraft.world.item;

public class CreativeModeTab {}
