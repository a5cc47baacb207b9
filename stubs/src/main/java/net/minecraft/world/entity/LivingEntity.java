// Stand-in for Minecraft's LivingEntity (stubs/: Minecraft is served by no registry): health, damage through Fabric's
// ALLOW_DAMAGE and AFTER_DAMAGE events, invulnerability after a hit, status effects counting down, fall damage past 3
// blocks, the held item.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.Log;

public class LivingEntity extends Entity {
    private float health;
    private float lastHurt;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private boolean fallFlying;
    private ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /**
     * Fixed at 20 for every kind here; Minecraft reads the max-health attribute, so an iron golem
     * has 100.
     */
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public void heal(float amount) { if (health > 0) setHealth(health + amount); }
    public boolean isDeadOrDying() { return health <= 0; }

    public boolean hurt(DamageSource source, float amount) {
        if (isRemoved() || isDeadOrDying()) return false;
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(this, source, amount)) {
            Log.event(this + ": " + amount + " " + source + " damage cancelled");
            return false;
        }
        // For 10 ticks after a hit, only a harder hit counts, and only by what it exceeds the last one.
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                Log.event(this + ": " + amount + " " + source + " damage ignored while invulnerable");
                return false;
            }
            dealt = amount - lastHurt;
        } else {
            invulnerableTime = 20;
        }
        lastHurt = amount;
        // Health drops by the raw amount; Minecraft first cuts it for armour and resistance.
        setHealth(health - dealt);
        Log.event(String.format("%s took %.1f %s damage, health %.1f", this, dealt, source, health));
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, dealt, false);
        if (isDeadOrDying()) die();
        return true;
    }

    protected void die() {
        Log.event(this + " died");
        discard();
    }

    @Override protected void onLanding(double fallenDistance) {
        // Jump boost doesn't lessen this as it does in Minecraft.
        if (fallenDistance > 3) hurt(level().damageSources().fall(), (float) Math.ceil(fallenDistance - 3));
    }

    public boolean addEffect(MobEffectInstance effect) {
        // A new instance replaces any existing one of that effect; Minecraft merges them and keeps
        // the stronger level.
        if (effects.put(effect.getEffect(), effect) == null) Log.event(this + " + " + effect.getEffect().value() + " " + (effect.getAmplifier() + 1));
        return true;
    }

    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect) != null; }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return effects; }

    public boolean isFallFlying() { return fallFlying; }
    protected void setFallFlying(boolean fallFlying) { this.fallFlying = fallFlying; }

    public ItemStack getMainHandItem() { return mainHand; }
    public ItemStack getItemInHand(InteractionHand hand) { return mainHand; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { mainHand = stack; }

    @Override protected double getGravity() { return 0.08; }

    @Override public void tick() {
        super.tick();
        if (invulnerableTime > 0) invulnerableTime--;
        effects.values().removeIf(e -> !e.tick());
        if (onGround()) fallFlying = false;
    }
}
