// Stand-in for Minecraft's Arrow (stubs/: Minecraft is served by no registry): flies with drag (and gravity unless
// told otherwise) and stops where it hits a block.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Arrow extends Projectile {
    private boolean inGround;

    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    /** Sets the velocity along the direction at the given speed (the stand-in adds no spread). */
    public void shoot(double x, double y, double z, float speed, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(speed));
    }

    @Override protected double getGravity() { return 0.05; }

    @Override protected Vec3 afterMove(Vec3 v) { return new Vec3(v.x * 0.99, (v.y - (isNoGravity() ? 0 : getGravity())) * 0.99, v.z * 0.99); }

    @Override public void tick() {
        if (inGround) {
            tickCount++;
            return;
        }
        super.tick();
        inGround = horizontalCollision || verticalCollision;
    }
}
