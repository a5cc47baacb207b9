// Stand-in for Minecraft's DamageType (stubs/: Minecraft is served by no registry): a kind of damage and its msgId.
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {
}
