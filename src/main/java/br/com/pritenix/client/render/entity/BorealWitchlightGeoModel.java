/*
 * Gives GeckoLib fixed model, animation and texture identifiers for the boreal witchlight. No
 * lookup depends on the render state or the entity instance, so every witchlight shares the same
 * assets. BorealWitchlightGeoRenderer builds one of these.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.entity.BorealWitchlightEntity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public final class BorealWitchlightGeoModel extends GeoModel<BorealWitchlightEntity> {
    /**
     * Model and animation lookups reuse one short identifier, while the texture is named by its
     * full path and extension.
     */
    private static final Identifier MODEL = TechnologyContentIds.id("boreal_witchlight");
    private static final Identifier ANIMATIONS = TechnologyContentIds.id("boreal_witchlight");
    private static final Identifier TEXTURE =
            TechnologyContentIds.id("textures/entity/boreal_witchlight/boreal_witchlight.png");

    /**
     * The render state is ignored, so the result is the same constant for every call.
     */
    public Identifier getModelResource(GeoRenderState renderState) {
        return MODEL;
    }

    public Identifier getTextureResource(GeoRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(BorealWitchlightEntity animatable) {
        return ANIMATIONS;
    }
}
