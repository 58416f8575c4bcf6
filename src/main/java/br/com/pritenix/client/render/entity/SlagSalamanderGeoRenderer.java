/*
 * Draws the slag salamander through GeckoLib using SlagSalamanderGeoModel at its default scale,
 * with a shadow radius of 0.68 blocks.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.SlagSalamanderEntity;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class SlagSalamanderGeoRenderer
        extends GeoEntityRenderer<SlagSalamanderEntity, LivingEntityRenderState> {
    public SlagSalamanderGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new SlagSalamanderGeoModel());
        this.shadowRadius = 0.68f;
    }
}
