/*
 * Turns packed 0xRRGGBB ints into 0..1 float color vectors and builds dust particle options from
 * them. tintedLeaves uses scale 1, and FIREFLY uses a fixed color at scale 0.6.
 */
package br.com.pritenix.port.world;

import net.minecraft.core.particles.DustParticleOptions;

import org.joml.Vector3f;

/** Color and dust particle helpers. */
public final class PortParticles {
    private PortParticles() {}

    /**
     * Bits above the low 24 are masked off, so any alpha is dropped: 0xFF8000 gives 1.0, about
     * 0.502 and 0.0.
     */
    public static Vector3f rgb(int color) {
        return new Vector3f(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F);
    }

    public static DustParticleOptions dust(int color, float scale) {
        return new DustParticleOptions(rgb(color), scale);
    }

    public static DustParticleOptions tintedLeaves(int color) {
        return dust(color, 1.0F);
    }

    public static final DustParticleOptions FIREFLY = dust(0xD9F27A, 0.6F);
}
