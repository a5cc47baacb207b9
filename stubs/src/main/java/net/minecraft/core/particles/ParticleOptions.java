// Stand-in for Minecraft's ParticleOptions (stubs/: Minecraft is served by no registry).
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
