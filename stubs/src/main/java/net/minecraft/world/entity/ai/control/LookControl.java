// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.ai.control.LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class LookControl {
    private final Mob mob;

    public LookControl(Mob mob) { this.mob = mob; }

    /**
     * Turns instantly, where the game turns it gradually.
     */
    public void setLookAt(Entity e) { mob.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(e.getX(), e.getEyeY(), e.getZ())); }
}
