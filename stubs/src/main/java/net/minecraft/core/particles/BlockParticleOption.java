// Stand-in for Minecraft's BlockParticleOption (stubs/: Minecraft is served by no registry).
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public record BlockParticleOption(ParticleType<BlockParticleOption> getType, BlockState state) implements ParticleOptions {
}
