package br.com.pritenix.port.client;

public final class BlockModelRenderState {
    /** Shared empty tint array. */
    public static final int[] EMPTY_TINTS = new int[0];

    private BlockModelRenderState() {
    }
}
