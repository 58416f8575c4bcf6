// Stand-in for the game's EntityRenderer: extracts a render state from an entity, then submits what it draws.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public void extractRenderState(T entity, S state, float partialTick) {
        // Only tick and light are set; the game's also records position, type and name tag.
        state.partialTick = partialTick;
        int skyLight = LevelRenderer.getLightCoords(entity.level(), entity.blockPosition()) >> 20;
        state.lightCoords = skyLight << 20 | getBlockLightLevel(entity, entity.blockPosition()) << 4;
    }

    protected int getBlockLightLevel(T entity, BlockPos pos) {
        return LevelRenderer.getLightCoords(entity.level(), pos) >> 4 & 15;
    }

    // Culling needs a camera frustum, which the stand-in client has not; these say what the game would test.
    protected boolean affectedByCulling(T entity) {
        return true;
    }

    protected AABB getBoundingBoxForCulling(T entity) {
        return entity.getBoundingBox();
    }

    // The game draws the name tag here; entities in the stand-in carry none.
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
    }
}
