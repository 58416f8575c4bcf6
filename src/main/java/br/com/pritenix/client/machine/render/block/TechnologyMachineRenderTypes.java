package br.com.pritenix.client.machine.render.block;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.Identifier;

/**
 * Layers of the data-owned machine models. Their material atlases are sprites of the block atlas,
 * so both layers bind that atlas and each model maps its UVs into its own sprite.
 */
final class TechnologyMachineRenderTypes {
    /**
     * Both layers bind the whole block atlas. UVs not passed through wrapSprite would span the
     * entire atlas rather than one sprite.
     */
    static final RenderType SOLID = RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS);
    static final RenderType EMISSIVE = RenderTypes.entityTranslucentEmissive(TextureAtlas.LOCATION_BLOCKS);

    private TechnologyMachineRenderTypes() {
    }

    /**
     * UVs written to the returned consumer are 0..1 across the sprite and land inside the sprite's
     * rectangle of the block atlas.
     */
    static VertexConsumer wrapSprite(Identifier sprite, VertexConsumer vertices) {
        // The atlas and sprite are looked up on every call, so each call gets the sprite in the
        // atlas as it is at that moment.
        return Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS).apply(sprite).wrap(vertices);
    }
}
