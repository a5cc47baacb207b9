// Stand-in for Minecraft's Display entities (stubs/: Minecraft is served by no registry): size 0, no physics.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) { super(type, level); }

    @Override public void tick() { tickCount++; }

    public static class BlockDisplay extends Display {
        public BlockDisplay(EntityType<? extends BlockDisplay> type, Level level) { super(type, level); }
    }
}
