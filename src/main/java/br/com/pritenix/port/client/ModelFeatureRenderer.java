/*
 * Holder types with private constructors, so neither class can be instantiated.
 */
package br.com.pritenix.port.client;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    public static final class CrumblingOverlay {
        private CrumblingOverlay() {
        }
    }
}
