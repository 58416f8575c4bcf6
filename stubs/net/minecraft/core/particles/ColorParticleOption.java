// Stand-in for the game's ColorParticleOption: a tinted particle.
package net.minecraft.core.particles;

public record ColorParticleOption(ParticleType<ColorParticleOption> type, float red, float green, float blue)
        implements ParticleOptions {
    @SuppressWarnings("unchecked")
    public static ColorParticleOption create(ParticleType<?> type, float red, float green, float blue) {
        return new ColorParticleOption((ParticleType<ColorParticleOption>) type, red, green, blue);
    }

    @Override
    public ParticleType<?> getType() {
        return type;
    }
}
