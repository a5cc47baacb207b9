// Stand-in for Minecraft's ParticleType (stubs/: Minecraft is served by no registry).
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) { this.name = name; }

    @Override public String toString() { return name; }
}
