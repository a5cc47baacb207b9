// Stand-in for Minecraft's DamageSources (stubs/: Minecraft is served by no registry): the sources the mod and the
// host deal damage with.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    private static DamageSource of(String msgId) { return new DamageSource(new DamageType(msgId), null); }

    public DamageSource magic() { return of("magic"); }
    public DamageSource inFire() { return of("inFire"); }
    public DamageSource lightningBolt() { return of("lightningBolt"); }
    public DamageSource freeze() { return of("freeze"); }
    public DamageSource fall() { return of("fall"); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(new DamageType("mob"), mob); }
    public DamageSource playerAttack(Player player) { return new DamageSource(new DamageType("player"), player); }
}
