/*
 * Gives GeckoLib fixed model, animation and texture identifiers for the slag salamander. No lookup
 * depends on the render state or the entity instance, so every salamander shares the same assets.
 * SlagSalamanderGeoRenderer builds one of these.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.entity.SlagSalamanderEntity;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

public final class SlagSalamanderGeoModel extends GeoModel<SlagSalamanderEntity> {
    /**
     * Model and animation lookups reuse one short identifier, while the texture is named by its
     * full path and extension.
     */
    private static final Identifier MODEL = TechnologyContentIds.id("slag_salamander");
    private static final Identifier ANIMATIONS = TechnologyContentIds.id("slag_salamander");
    private static final Identifier TEXTURE =
            TechnologyContentIds.id("textures/entity/slag_salamander/slag_salamander.png");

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
    public Identifier getAnimationResource(SlagSalamanderEntity animatable) {
        return ANIMATIONS;
    }
}
