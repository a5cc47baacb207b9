// Stand-in for Minecraft's Mob (stubs/: Minecraft is served by no registry). Its AI is plain: a mob with a target
// within 2 blocks hits it (3 damage, once a second), then a mob without a target takes the nearest player within 16
// blocks.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import standin.Log;

public class Mob extends LivingEntity {
    private LivingEntity target;
    private int attackCooldown;

    public Mob(EntityType<? extends Mob> type, Level level) { super(type, level); }

    public LivingEntity getTarget() { return target; }

    public void setTarget(LivingEntity target) {
        if (target != this.target) Log.event(this + (target == null ? " loses its target" : " targets " + target));
        this.target = target;
    }

    @Override public void tick() {
        if (target != null && (target.isRemoved() || target.isDeadOrDying())) setTarget(null);
        if (attackCooldown > 0) attackCooldown--;
        if (target != null && attackCooldown == 0 && distanceToSqr(target) <= 4.0) {
            target.hurt(level().damageSources().mobAttack(this), 3.0F);
            attackCooldown = 20;
        }
        if (target == null) {
            Player nearest = null;
            for (Player p : level().getEntitiesOfClass(Player.class, getBoundingBox().inflate(16.0), p -> !p.isDeadOrDying())) {
                if (distanceToSqr(p) <= 256.0 && (nearest == null || distanceToSqr(p) < distanceToSqr(nearest))) nearest = p;
            }
            if (nearest != null) setTarget(nearest);
        }
        super.tick();
    }
}
