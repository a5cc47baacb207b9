// Stand-in for Minecraft's Block (stubs/: Minecraft is served by no registry): a block kind and whether it is solid
// (stops movement) or a fluid.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    final boolean solid;
    final boolean fluid;
    private final BlockState defaultState = new BlockState(this);

    public Block(String name, boolean solid, boolean fluid) { this.name = name; this.solid = solid; this.fluid = fluid; }

    public BlockState defaultBlockState() { return defaultState; }
    public boolean isSolid() { return solid; }
    public boolean isFluid() { return fluid; }

    @Override public String toString() { return name; }
}
