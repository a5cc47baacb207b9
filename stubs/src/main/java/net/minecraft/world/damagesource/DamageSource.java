// Stand-in for Minecraft's DamageSource (stubs/: Minecraft is served by no registry): what dealt a hit.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;

    public DamageSource(DamageType type, Entity directEntity) { this.type = type; this.directEntity = directEntity; }

    public DamageType type() { return type; }
    public Entity getDirectEntity() { return directEntity; }

    @Override public String toString() { return type.msgId() + (directEntity == null ? "" : " from " + directEntity); }
}
