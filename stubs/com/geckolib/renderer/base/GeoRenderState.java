// Stand-in for GeckoLib's GeoRenderState: the interface GeckoLib adds to every entity render state (the
// stand-in's EntityRenderState implements it); a geo model picks its resources from it.
package com.geckolib.renderer.base;

/**
 * Has no members here, unlike GeckoLib's, which carries render data.
 */
public interface GeoRenderState {
}
