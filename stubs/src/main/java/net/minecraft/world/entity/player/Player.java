// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.player.Player.
package net.minecraft.world.entity.player;

public class Player {
}
