// Stand-in for Minecraft's MobEffect (stubs/: Minecraft is served by no registry): a kind of status effect.
package net.minecraft.world.effect;

public record MobEffect(String name) {
    @Override public String toString() { return name; }
}
