// Stand-in for Minecraft's net.minecraft.core.particles.BlockParticleOption: a particle kind carrying a block state.
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    private final ParticleType<BlockParticleOption> type;

    /**
     * The state is dropped in this stub; Minecraft keeps it on the option.
     */
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
        this.type = type;
    }

    @Override public ParticleType<BlockParticleOption> getType() { return type; }
}
