// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

public class Vec3 {
}
