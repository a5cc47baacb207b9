// Stand-in for Minecraft's LightningBolt (stubs/: Minecraft is served by no registry): recorded, not simulated; it
// is gone after two ticks.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    public void setVisualOnly(boolean visualOnly) {}

    @Override public void tick() {
        if (++tickCount > 2) discard();
    }
}
