// Stand-in for the game's DustParticleOptions: coloured dust of a given scale.
package net.minecraft.core.particles;

/**
 * The game clamps scale to 0.01..4; this keeps it as given.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {
    @Override
    public ParticleType<?> getType() {
        return ParticleTypes.DUST;
    }
}
