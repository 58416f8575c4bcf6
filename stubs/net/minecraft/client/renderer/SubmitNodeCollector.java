// Stand-in for the game's SubmitNodeCollector: keeps what renderers submit for a frame (with the pose at the
// time of submission); flush runs the geometry into a recording buffer and returns the quads drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Only custom geometry can be submitted here, and nothing reaches the GPU: flush hands the
 * recorded quads back instead of drawing them.
 */
public class SubmitNodeCollector {
    private final List<Submission> submissions = new ArrayList<>();

    public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
        PoseStack captured = new PoseStack();
        captured.last().pose().set(poseStack.last().pose());
        captured.last().normal().set(poseStack.last().normal());
        submissions.add(new Submission(renderType, captured.last(), renderer));
    }

    // Every four vertices make one quad, as in the game's quad mode.
    public List<Quad> flush() {
        List<Quad> quads = new ArrayList<>();
        for (Submission submission : submissions) {
            Recorder recorder = new Recorder();
            submission.renderer().render(submission.pose(), recorder);
            List<Vertex> vertices = recorder.finish();
            for (int first = 0; first + 4 <= vertices.size(); first += 4) {
                quads.add(new Quad(submission.renderType(), List.copyOf(vertices.subList(first, first + 4))));
            }
        }
        submissions.clear();
        return quads;
    }

    @FunctionalInterface
    public interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer consumer);
    }

    public record Vertex(float x, float y, float z, int color, float u, float v, int overlay, int light,
                         float normalX, float normalY, float normalZ) {
    }

    public record Quad(RenderType renderType, List<Vertex> vertices) {
    }

    private record Submission(RenderType renderType, PoseStack.Pose pose, CustomGeometryRenderer renderer) {
    }

    private static final class Recorder implements VertexConsumer {
        private final List<Vertex> vertices = new ArrayList<>();
        private float x;
        private float y;
        private float z;
        private int color = -1;
        private float u;
        private float v;
        private int overlay;
        private int light;
        private float normalX;
        private float normalY;
        private float normalZ;
        private boolean started;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            end();
            this.x = x;
            this.y = y;
            this.z = z;
            started = true;
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        @Override
        public VertexConsumer setOverlay(int overlay) {
            this.overlay = overlay;
            return this;
        }

        @Override
        public VertexConsumer setLight(int light) {
            this.light = light;
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            normalX = x;
            normalY = y;
            normalZ = z;
            return this;
        }

        /**
         * An attribute not set for a vertex keeps its value from the previous vertex in this stub,
         * while the game's buffer builder throws on a vertex missing elements.
         */
        private void end() {
            if (started) {
                vertices.add(new Vertex(x, y, z, color, u, v, overlay, light, normalX, normalY, normalZ));
            }
        }

        List<Vertex> finish() {
            end();
            started = false;
            return vertices;
        }
    }
}
