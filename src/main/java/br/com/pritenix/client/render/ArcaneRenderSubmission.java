package br.com.pritenix.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Hands geometry drawn with a pose stack and a vertex consumer to the submit collector, so the
 * block entity renderers can keep their immediate-style drawing code.
 */
public final class ArcaneRenderSubmission {
    private ArcaneRenderSubmission() {
    }

    /**
     * The geometry runs when the collector draws the frame, on a pose stack that starts from the
     * pose current at this call; pushes and pops inside it stay local.
     */
    public static void submit(
            PoseStack poseStack,
            SubmitNodeCollector collector,
            RenderType renderType,
            BiConsumer<PoseStack, VertexConsumer> geometry) {
        // The collector runs this lambda later, when it draws the frame. By then the caller's
        // stack may already have been popped, so the geometry must not use it.
        collector.submitCustomGeometry(poseStack, renderType, (pose, vertices) -> {
            // A fresh stack is seeded with the pose captured at submit time. The geometry's pushes
            // and pops then never touch the caller's stack.
            PoseStack local = new PoseStack();
            local.last().pose().set(pose.pose());
            local.last().normal().set(pose.normal());
            geometry.accept(local, vertices);
        });
    }

    /**
     * Returns a consumer whose vertices are kept and submitted as they were given; callers pass
     * their own pose to each vertex, so the positions are final when they arrive here.
     */
    public static VertexConsumer deferred(PoseStack poseStack, SubmitNodeCollector collector, RenderType renderType) {
        RecordedVertices recorded = new RecordedVertices();
        // An identity stack is used because the recorded vertices already carry the caller's pose.
        // Submitting with that pose would transform them twice.
        collector.submitCustomGeometry(new PoseStack(), renderType, (pose, vertices) -> recorded.replay(vertices));
        return recorded;
    }

    /**
     * Each call is stored as a step and replayed in the same order, so every attribute stays
     * attached to the vertex it followed.
     */
    private static final class RecordedVertices implements VertexConsumer {
        private final List<Consumer<VertexConsumer>> steps = new ArrayList<>();

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            steps.add(target -> target.addVertex(x, y, z));
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            steps.add(target -> target.setColor(argb));
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            steps.add(target -> target.setUv(u, v));
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            steps.add(target -> target.setOverlay(overlay));
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            steps.add(target -> target.setLight(light));
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            steps.add(target -> target.setNormal(x, y, z));
            return this;
        }

        private void replay(VertexConsumer target) {
            steps.forEach(step -> step.accept(target));
        }
    }
}
