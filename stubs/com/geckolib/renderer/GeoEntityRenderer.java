// Stand-in for GeckoLib's GeoEntityRenderer: the geo model files cannot be loaded here, so every geo model is drawn
// as a placeholder, a one-block cube standing on the entity's feet, at the renderer's scale, with the model's
// texture and the entity's light (its block light from getBlockLightLevel).
package com.geckolib.renderer;

import com.geckolib.model.GeoModel;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.Entity;

public class GeoEntityRenderer<T extends Entity, R extends EntityRenderState> extends EntityRenderer<T, R> {
    // The corners of each face of the cube from (-0.5, 0, -0.5) to (0.5, 1, 0.5), with its outward normal.
    private static final float[][] FACES = {
        {-0.5F, 0, -0.5F, -0.5F, 1, -0.5F, 0.5F, 1, -0.5F, 0.5F, 0, -0.5F, 0, 0, -1},
        {0.5F, 0, 0.5F, 0.5F, 1, 0.5F, -0.5F, 1, 0.5F, -0.5F, 0, 0.5F, 0, 0, 1},
        {-0.5F, 0, 0.5F, -0.5F, 1, 0.5F, -0.5F, 1, -0.5F, -0.5F, 0, -0.5F, -1, 0, 0},
        {0.5F, 0, -0.5F, 0.5F, 1, -0.5F, 0.5F, 1, 0.5F, 0.5F, 0, 0.5F, 1, 0, 0},
        {-0.5F, 1, -0.5F, -0.5F, 1, 0.5F, 0.5F, 1, 0.5F, 0.5F, 1, -0.5F, 0, 1, 0},
        {-0.5F, 0, 0.5F, -0.5F, 0, -0.5F, 0.5F, 0, -0.5F, 0.5F, 0, 0.5F, 0, -1, 0}
    };
    private final GeoModel<T> model;
    private float scale = 1.0F;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    public GeoEntityRenderer<T, R> withScale(float scale) {
        this.scale = scale;
        return this;
    }

    // GeckoLib makes the game's render state for the entity; the renderers here draw living entities.
    @Override
    @SuppressWarnings("unchecked")
    public R createRenderState() {
        return (R) new LivingEntityRenderState();
    }

    @Override
    public void submit(R state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.scale(scale, scale, scale);
        collector.submitCustomGeometry(poseStack, RenderTypes.entityCutout(model.getTextureResource(state)),
                (pose, vertices) -> cube(pose, vertices, state.lightCoords));
        poseStack.popPose();
        super.submit(state, poseStack, collector, camera);
    }

    private static void cube(PoseStack.Pose pose, VertexConsumer vertices, int light) {
        // Every face maps the whole texture from 0 to 1, unlike GeckoLib, which takes each cube's
        // UVs from the geo model.
        float[][] uvs = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        for (float[] face : FACES) {
            for (int corner = 0; corner < 4; corner++) {
                vertices.addVertex(pose, face[corner * 3], face[corner * 3 + 1], face[corner * 3 + 2])
                        .setColor(-1).setUv(uvs[corner][0], uvs[corner][1]).setOverlay(OverlayTexture.NO_OVERLAY)
                        .setLight(light).setNormal(pose, face[12], face[13], face[14]);
            }
        }
    }
}
