// Stand-in for the game's TextureAtlasSprite: a sprite's rectangle in its atlas; wrap maps 0..1 UVs into it.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier name, float u0, float v0, float u1, float v1) {
    public VertexConsumer wrap(VertexConsumer target) {
        return new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                target.addVertex(x, y, z);
                return this;
            }

            @Override
            public VertexConsumer setColor(int argb) {
                target.setColor(argb);
                return this;
            }

            @Override
            public VertexConsumer setUv(float u, float v) {
                target.setUv(u0 + (u1 - u0) * u, v0 + (v1 - v0) * v);
                return this;
            }

            @Override
            public VertexConsumer setOverlay(int overlay) {
                target.setOverlay(overlay);
                return this;
            }

            @Override
            public VertexConsumer setLight(int light) {
                target.setLight(light);
                return this;
            }

            @Override
            public VertexConsumer setNormal(float x, float y, float z) {
                target.setNormal(x, y, z);
                return this;
            }
        };
    }
}
