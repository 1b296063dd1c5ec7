// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.phys.Vec3.
package net.minecraft.world.phys;

public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0, 0, 0);
    public final double x, y, z;

    public Vec3(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }

    public double distanceToSqr(Vec3 o) { double dx = o.x - x, dy = o.y - y, dz = o.z - z; return dx * dx + dy * dy + dz * dz; }
    @Override public String toString() { return "(" + x + ", " + y + ", " + z + ")"; }
}
