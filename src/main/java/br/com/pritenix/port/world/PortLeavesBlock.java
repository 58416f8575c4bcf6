package br.com.pritenix.port.world;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Leaves block accepting a leaf particle chance, which is ignored. */
public class PortLeavesBlock extends LeavesBlock {
	/**
	 * The chance is accepted only for signature compatibility and not stored.
	 */
	public PortLeavesBlock(float leafParticleChance, BlockBehaviour.Properties properties) {
		super(properties);
	}

	/** No-op; the superclass handles particle spawning. */
	protected void spawnFallingLeavesParticle(Level level, BlockPos pos, RandomSource random) {
	}
}
