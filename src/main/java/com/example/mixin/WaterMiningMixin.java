/*
 * Raises the block-breaking speed of players whose cached nation is "water" by rewriting the value
 * getDestroySpeed returns.
 */
package com.example.mixin;

import com.example.EasyMove;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 水国玩家的挖掘速度加成：
 * - 在水下时挖掘速度乘 5
 * - 不在地面上时挖掘速度再乘 5
 */
@Mixin(Player.class)
public class WaterMiningMixin {
    @Inject(method = "getDestroySpeed", at = @At("RETURN"), cancellable = true)
    private void emove$waterMiningSpeed(CallbackInfoReturnable<Float> cir) {
        Player p = (Player)(Object)this;
        String nation = EasyMove.nationCache.get(p.getUUID());
        // A null nation also fails this check, leaving the vanilla speed unchanged.
        if (!"water".equals(nation)) return;
        float speed = cir.getReturnValue();
        if (p.isUnderWater()) { speed *= 5.0F; }
        // The factors stack: a water player who is under water and off the ground gets 5 × 5 = 25
        // times the base, so 2.0 becomes 50.0.
        if (!p.onGround()) { speed *= 5.0F; }
        cir.setReturnValue(speed);
    }
}
