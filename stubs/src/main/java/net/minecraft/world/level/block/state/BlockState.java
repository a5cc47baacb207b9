// Stand-in for Minecraft's BlockState (stubs/: Minecraft is served by no registry): blocks here have no properties,
// so a state is its block.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) { this.block = block; }

    public Block getBlock() { return block; }
    public boolean is(Block b) { return block == b; }
    public boolean isAir() { return block == Blocks.AIR; }
    public FluidState getFluidState() { return block.isFluid() ? FluidState.SOURCE : FluidState.EMPTY; }

    @Override public String toString() { return block.toString(); }
}
