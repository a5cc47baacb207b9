package com.example.mixin;

import com.example.client.MovementHandler;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Meditation zoom: the third-person camera distance is scaled by MovementHandler.astralZoomMultiplier,
 * which climbs from 1.0 to 2.2 while meditating and is 1.0 otherwise.
 */
@Mixin(Camera.class)
public class CameraZoomMixin {
    @Inject(method = "getMaxZoom", at = @At("RETURN"), cancellable = true)
    private void emove$astralZoom(CallbackInfoReturnable<Float> cir) {
        cir.setReturnValue(cir.getReturnValue() * MovementHandler.astralZoomMultiplier);
    }
}
