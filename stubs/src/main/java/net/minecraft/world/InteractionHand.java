// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.InteractionHand.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND, OFF_HAND
}
