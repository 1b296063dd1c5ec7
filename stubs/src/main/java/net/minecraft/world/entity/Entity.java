// Stand-in for Minecraft 1.21.1 (plain host stand-in): net.minecraft.world.entity.Entity.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private final SynchedEntityData entityData = new SynchedEntityData();
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.ZERO;
    private RemovalReason removalReason;
    private boolean silent;
    public boolean hurtMarked;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    protected void setLevel(Level level) { this.level = level; }
    public MinecraftServer getServer() { return level instanceof ServerLevel s ? s.getServer() : null; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    /** A height along the body: 0 feet, 1 top (1.8 tall here). */
    public double getY(double fraction) { return y + 1.8 * fraction; }
    /**
     * Eye height is a fixed 1.62 for every entity, where the game takes it from the entity's type
     * and pose.
     */
    public double getEyeY() { return y + 1.62; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public double distanceToSqr(Entity e) { return position().distanceToSqr(e.position()); }
    /**
     * A fixed 0.6 by 1.8 box for every entity, where the game sizes it from the type's dimensions.
     */
    public AABB getBoundingBox() { return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3); }

    public void lookAt(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        double dx = target.x - x, dy = target.y - (anchor == EntityAnchorArgument.Anchor.EYES ? getEyeY() : y), dz = target.z - z;
        yRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90f;
        xRot = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setSilent(boolean silent) { this.silent = silent; }
    public SynchedEntityData getEntityData() { return entityData; }

    /** Marks the entity removed; its level drops it on its next tick. */
    public void remove(RemovalReason reason) { removalReason = reason; }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isRemoved() { return removalReason != null; }
    public RemovalReason getRemovalReason() { return removalReason; }
    public boolean isAlive() { return !isRemoved(); }

    /** Called by its level once a tick. */
    public void tick() {}

    public enum RemovalReason { KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION }
}
