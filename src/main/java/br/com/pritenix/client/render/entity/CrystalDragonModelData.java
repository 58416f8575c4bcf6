/*
 * A static model tree for the dragon with the body as its single root, so posing the body carries
 * the whole model. The head hangs from the neck, and the tail, both wings and all four legs hang
 * from the body.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.entity.BlockbenchMobModelRenderer.Group;

/**
 * Placeholder for the crystal dragon's Blockbench model (art): a plain box for the body, neck and
 * head, tail, wings and legs, in pixels with the feet at y 0.
 */
final class CrystalDragonModelData {
    /**
     * The neck and head run toward -Z to z -52, and the tail runs toward +Z to z 56. Each wing
     * spans 48 pixels, 3 blocks, out from the body's side at x 12. The legs pivot at y 18, inside
     * the body, whose underside is at y 16.
     */
    static final BlockbenchMobModelRenderer.Model MODEL = new BlockbenchMobModelRenderer.Model(16, 16, new Group[] {
            Group.box("body", new float[] {0, 24, 0}, new float[] {-12, 16, -20}, new float[] {12, 36, 20},
                    Group.box("neck", new float[] {0, 30, -20}, new float[] {-5, 26, -36}, new float[] {5, 36, -20},
                            Group.box("head", new float[] {0, 32, -36}, new float[] {-7, 26, -52}, new float[] {7, 38, -36})),
                    Group.box("tail", new float[] {0, 26, 20}, new float[] {-4, 22, 20}, new float[] {4, 30, 56}),
                    Group.box("left_wing", new float[] {-12, 34, -6}, new float[] {-60, 33, -16}, new float[] {-12, 35, 10}),
                    Group.box("right_wing", new float[] {12, 34, -6}, new float[] {12, 33, -16}, new float[] {60, 35, 10}),
                    Group.box("front_left_leg", new float[] {-9, 18, -14}, new float[] {-12, 0, -17}, new float[] {-6, 18, -11}),
                    Group.box("front_right_leg", new float[] {9, 18, -14}, new float[] {6, 0, -17}, new float[] {12, 18, -11}),
                    Group.box("back_left_leg", new float[] {-9, 18, 14}, new float[] {-12, 0, 11}, new float[] {-6, 18, 17}),
                    Group.box("back_right_leg", new float[] {9, 18, 14}, new float[] {6, 0, 11}, new float[] {12, 18, 17}))
    });

    private CrystalDragonModelData() {
    }
}
