// Stand-in for Minecraft's Camera (stubs/: Minecraft is served by no registry): each frame it works out how far
// behind the player a third-person view sits, 4 blocks unless a solid block is closer along the view line.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private float distance;

    public void setup(Entity entity, CameraType type) {
        distance = type == CameraType.FIRST_PERSON ? 0.0F : getMaxZoom(entity, 4.0F);
    }

    /** The distance in blocks of the last frame's third-person view; 0 in first person. */
    public float getDistance() { return distance; }

    private float getMaxZoom(Entity entity, float maxZoom) {
        Vec3 back = entity.getLookAngle().scale(-1);
        for (float d = 0.1F; d < maxZoom; d += 0.1F) {
            if (entity.level().getBlockState(BlockPos.containing(entity.getEyePosition().add(back.scale(d)))).getBlock().isSolid()) return d;
        }
        return maxZoom;
    }
}
