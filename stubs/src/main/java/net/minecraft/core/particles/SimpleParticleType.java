// Stand-in for Minecraft's SimpleParticleType (stubs/: Minecraft is served by no registry).
package net.minecraft.core.particles;

public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) { super(name); }

    @Override public ParticleType<?> getType() { return this; }
}
