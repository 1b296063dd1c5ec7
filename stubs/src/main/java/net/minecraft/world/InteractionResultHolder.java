// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.InteractionResultHolder.
package net.minecraft.world;

public class InteractionResultHolder {
}
