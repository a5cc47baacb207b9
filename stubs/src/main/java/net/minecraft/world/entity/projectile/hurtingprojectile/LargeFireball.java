// Stand-in for Minecraft's LargeFireball (stubs/: Minecraft is served by no registry): flies straight without gravity
// and explodes (recorded) where it hits a block.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Projectile {
    public LargeFireball(EntityType<? extends LargeFireball> type, Level level) { super(type, level); }

    @Override protected Vec3 afterMove(Vec3 v) { return v; }

    @Override public void tick() {
        super.tick();
        if (horizontalCollision || verticalCollision) {
            level().explode(this, getX(), getY(), getZ(), 1.0F, true, Level.ExplosionInteraction.MOB);
            discard();
        }
    }
}
