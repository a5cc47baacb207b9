/*
 * Makes certain mobs drop their target when that target is a player whose cached nation grants
 * immunity to the mob's type. At the start of every Mob tick the current target is checked. If the
 * target is a ServerPlayer and emove$shouldIgnore matches the nation string against the mob's
 * class, the target is set to null. The decision reads only EasyMove.nationCache, so it follows
 * the cache rather than saved state.
 */
package com.example.mixin;

import com.example.EasyMove;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.MagmaCube;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.piglin.PiglinBrute;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Zombie;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Mob.class)
public class MixinMobTargeting {
    /**
     * Running at HEAD of each tick clears the target before the rest of the tick uses it, and a
     * goal that picks the player again is undone on the next tick.
     */
    @Inject(method = "tick", at = @At("HEAD"))
    private void emove$forceClearTarget(CallbackInfo ci) {
        Mob mob = (Mob) (Object) this;
        LivingEntity target = mob.getTarget();
        // A null or non-player target fails the instanceof test and is left alone.
        if (target instanceof ServerPlayer player) {
            if (emove$shouldIgnore(player)) { mob.setTarget(null); }
        }
    }

    private boolean emove$shouldIgnore(ServerPlayer player) {
        String nation = EasyMove.nationCache.get(player.getUUID());
        // A player with no cached nation, for example right after using a rebirth stone, is never
        // ignored.
        if (nation == null) return false;
        // At runtime this is the mixed-in Mob, so each instanceof tests the real entity class.
        // Ghast is listed under both air and fire, so ghasts ignore players of either nation.
        Object self = this;
        // 空中国：无视幻翼、凋灵、末影龙、恶魂
        if ("air".equals(nation)) {
            return self instanceof Phantom
                    || self instanceof WitherBoss
                    || self instanceof EnderDragon
                    || self instanceof Ghast;
        }
        // 水国：无视溺尸、远古守卫者、守卫者
        if ("water".equals(nation)) {
            return self instanceof Drowned
                    || self instanceof ElderGuardian
                    || self instanceof Guardian;
        }
        // 地国：无视僵尸、骷髅、苦力怕、铁傀儡
        if ("earth".equals(nation)) {
            return self instanceof Zombie
                    || self instanceof Skeleton
                    || self instanceof Creeper
                    || self instanceof IronGolem;
        }
        // 火国：无视猪灵、猪灵蛮兵、恶魂、岩浆怪
        if ("fire".equals(nation)) {
            return self instanceof Piglin
                    || self instanceof PiglinBrute
                    || self instanceof Ghast
                    || self instanceof MagmaCube;
        }
        // Any other nation string means the mob keeps its target.
        return false;
    }
}
