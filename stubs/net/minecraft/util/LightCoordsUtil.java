// Stand-in for the game's LightCoordsUtil: packs block and sky light (0-15) into the light coordinates vertices take.
package net.minecraft.util;

public final class LightCoordsUtil {
    private LightCoordsUtil() {
    }

    public static int pack(int blockLight, int skyLight) {
        return skyLight << 20 | blockLight << 4;
    }
}
