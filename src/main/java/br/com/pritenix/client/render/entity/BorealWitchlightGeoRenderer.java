/*
 * Draws the boreal witchlight through GeckoLib at reduced size with a small shadow, and lets the
 * entity's own emitted light raise the block light it is drawn with.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.entity.BorealWitchlightEntity;

import com.geckolib.renderer.GeoEntityRenderer;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.core.BlockPos;

public final class BorealWitchlightGeoRenderer
        extends GeoEntityRenderer<BorealWitchlightEntity, LivingEntityRenderState> {
    public BorealWitchlightGeoRenderer(EntityRendererProvider.Context context) {
        super(context, new BorealWitchlightGeoModel());
        // A scale of 0.4 draws the model at 40 percent of its authored size, and the shadow radius
        // is 0.29 blocks.
        withScale(0.4f);
        shadowRadius = 0.29f;
    }

    @Override
    protected int getBlockLightLevel(BorealWitchlightEntity entity, BlockPos position) {
        // Uses the brighter of world block light and the entity's emission. Example: level 0 in a
        // dark cave with emission 12 gives 12, and block light 14 with emission 12 gives 14.
        return Math.max(super.getBlockLightLevel(entity, position), entity.emittedLightLevel());
    }
}
