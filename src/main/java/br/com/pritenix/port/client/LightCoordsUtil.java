package br.com.pritenix.port.client;

import net.minecraft.client.renderer.LightTexture;

/** Helpers for the packed block-light and sky-light coordinate used by world rendering. */
public final class LightCoordsUtil {
    /**
     * Packed value for block light 15 and sky light 15.
     */
    public static final int FULL_BRIGHT = 15728880;
    /**
     * Packed value for sky light 15 with block light 0.
     */
    public static final int FULL_SKY = 15728640;

    private LightCoordsUtil() {
    }

    public static int pack(int blockLight, int skyLight) {
        return LightTexture.pack(blockLight, skyLight);
    }

    public static int block(int packed) {
        return LightTexture.block(packed);
    }

    public static int sky(int packed) {
        return LightTexture.sky(packed);
    }
}
