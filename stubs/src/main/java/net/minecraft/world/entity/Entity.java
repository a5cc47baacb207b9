// Stand-in for Minecraft's Entity (stubs/: Minecraft is served by no registry): position, motion, look, bounding
// box, riding, fire ticks and the plain physics of one tick: the entity moves by its velocity, stops on solid blocks
// (setting onGround and the collision flags), gathers fall distance, and gravity and drag change its velocity.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Log;

public class Entity {
    private static int nextId = 1;

    private final EntityType<?> type;
    private final Level level;
    private final int id = nextId++;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot;
    private float xRot;
    private boolean onGround;
    private boolean removed;
    private boolean noGravity;
    private boolean invisible;
    private int remainingFireTicks;
    private Entity vehicle;
    private Pose pose = Pose.STANDING;
    public double fallDistance;
    public boolean hurtMarked;
    public int invulnerableTime;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int tickCount;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public UUID getUUID() { return uuid; }

    public double getX() { return position.x; }
    public double getY() { return position.y; }
    public double getZ() { return position.z; }
    public Vec3 position() { return position; }
    public BlockPos blockPosition() { return BlockPos.containing(position); }
    public void setPos(double x, double y, double z) { position = new Vec3(x, y, z); }
    public void teleportTo(double x, double y, double z) { setPos(x, y, z); }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 v) { deltaMovement = v; }
    public void setDeltaMovement(double x, double y, double z) { deltaMovement = new Vec3(x, y, z); }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }

    /** The unit vector of the look, from yaw and pitch (negative pitch looks up). */
    public Vec3 getViewVector(float partialTick) {
        // The partial tick is ignored here; Minecraft blends in the previous tick's rotation when
        // it is below 1.
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        return new Vec3(Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    public Vec3 getLookAngle() { return getViewVector(1.0F); }

    public float getBbWidth() { return type.getWidth(); }
    public float getBbHeight() { return type.getHeight(); }
    /**
     * Always 0.85 of the height here; Minecraft lets types and poses differ, as with a standing
     * player's 1.62.
     */
    protected float getEyeHeight() { return getBbHeight() * 0.85F; }
    public double getEyeY() { return position.y + getEyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(position.x, getEyeY(), position.z); }

    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(position.x - w, position.y, position.z - w, position.x + w, position.y + getBbHeight(), position.z + w);
    }

    public boolean onGround() { return onGround; }
    /**
     * Water and lava are judged by the one block at the feet here; Minecraft checks the fluid
     * across the whole bounding box.
     */
    public boolean isInWater() { return level.getBlockState(blockPosition()).is(Blocks.WATER); }
    public boolean isUnderWater() { return level.getBlockState(BlockPos.containing(getEyePosition())).is(Blocks.WATER); }
    public boolean isInLava() { return level.getBlockState(blockPosition()).is(Blocks.LAVA); }

    public int getRemainingFireTicks() { return remainingFireTicks; }
    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }
    public void clearFire() { setRemainingFireTicks(Math.min(0, remainingFireTicks)); }

    public double distanceToSqr(Entity other) { return position.subtract(other.position).lengthSqr(); }

    /**
     * Always succeeds and leaves the vehicle's passenger list untouched, ignoring force and
     * sendEvent; Minecraft can refuse the ride and return false.
     */
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        this.vehicle = vehicle;
        return true;
    }
    public void stopRiding() { vehicle = null; }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    public boolean isPassengerOfSameVehicle(Entity other) { return getRootVehicle() == other.getRootVehicle(); }

    public Pose getPose() { return pose; }
    public void setPose(Pose pose) { this.pose = pose; }
    /**
     * Does nothing here; Minecraft sets the crouching flag.
     */
    public void setShiftKeyDown(boolean down) {}
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    /**
     * Ignored here, unlike Minecraft, which stores the flag.
     */
    public void setSilent(boolean silent) {}
    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        if (removed) return;
        removed = true;
        Log.event("- " + type);
    }

    protected double getGravity() { return 0.04; }

    /** Velocity after a tick in the air or on the ground (that of living things). */
    protected Vec3 afterMove(Vec3 v) {
        if (isInWater()) return new Vec3(v.x * 0.8, v.y * 0.8 - (noGravity ? 0 : getGravity() / 4), v.z * 0.8);
        double friction = onGround ? 0.546 : 0.91;
        return new Vec3(v.x * friction, (v.y - (noGravity ? 0 : getGravity())) * 0.98, v.z * friction);
    }

    protected void onLanding(double fallenDistance) {}

    public void tick() {
        tickCount++;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null) {
            if (vehicle.isRemoved()) {
                stopRiding();
            } else {
                // Sets the rider on top of the vehicle's box; Minecraft asks the vehicle for each
                // passenger's attachment point.
                setPos(vehicle.getX(), vehicle.getY() + vehicle.getBbHeight(), vehicle.getZ());
                fallDistance = 0;
                return;
            }
        }
        move(deltaMovement);
        deltaMovement = afterMove(deltaMovement);
    }

    /** Moves along y, then x, then z, each stopped by the first solid block in the way. */
    protected void move(Vec3 wanted) {
        // Every solid block counts as a full cube and nothing steps up ledges, unlike Minecraft,
        // which follows block shapes and lets walkers climb small steps.
        AABB box = getBoundingBox();
        double dy = clip(box, 1, wanted.y);
        box = box.move(0, dy, 0);
        double dx = clip(box, 0, wanted.x);
        box = box.move(dx, 0, 0);
        double dz = clip(box, 2, wanted.z);
        setPos(position.x + dx, position.y + dy, position.z + dz);
        verticalCollision = dy != wanted.y;
        horizontalCollision = dx != wanted.x || dz != wanted.z;
        onGround = verticalCollision && wanted.y < 0;
        deltaMovement = new Vec3(dx != wanted.x ? 0 : deltaMovement.x, verticalCollision ? 0 : deltaMovement.y, dz != wanted.z ? 0 : deltaMovement.z);
        if (isInWater()) {
            fallDistance = 0;
        } else if (onGround) {
            if (fallDistance > 0) onLanding(fallDistance);
            fallDistance = 0;
        } else if (dy < 0) {
            fallDistance -= dy;
        }
    }

    private double clip(AABB box, int axis, double d) {
        if (d == 0) return 0;
        final double eps = 1.0E-7;
        double[] min = {box.minX, box.minY, box.minZ};
        double[] max = {box.maxX, box.maxY, box.maxZ};
        int[] from = new int[3];
        int[] to = new int[3];
        for (int a = 0; a < 3; a++) {
            double lo = a == axis ? Math.min(min[a], min[a] + d) : min[a] + eps;
            double hi = a == axis ? Math.max(max[a], max[a] + d) : max[a] - eps;
            from[a] = (int) Math.floor(lo);
            to[a] = (int) Math.floor(hi - (a == axis ? eps : 0));
        }
        for (int x = from[0]; x <= to[0]; x++) {
            for (int y = from[1]; y <= to[1]; y++) {
                for (int z = from[2]; z <= to[2]; z++) {
                    if (!level.getBlockState(new BlockPos(x, y, z)).getBlock().isSolid()) continue;
                    int b = axis == 0 ? x : axis == 1 ? y : z;
                    if (d > 0 && b >= max[axis] - eps) d = Math.min(d, b - max[axis]);
                    if (d < 0 && b + 1 <= min[axis] + eps) d = Math.max(d, b + 1 - min[axis]);
                }
            }
        }
        return d;
    }

    @Override public String toString() { return type + "#" + id; }
}
