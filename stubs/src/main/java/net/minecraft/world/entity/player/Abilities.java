// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.player.Abilities.
package net.minecraft.world.entity.player;

public class Abilities {
    /** Creative: placing and using items costs nothing. */
    public boolean instabuild;
}
