// Stand-in for the game's OverlayTexture: the packed overlay coordinates; NO_OVERLAY is u 0, v 10 (no tint).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
