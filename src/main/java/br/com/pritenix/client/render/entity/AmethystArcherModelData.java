package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.entity.BlockbenchMobModelRenderer.Group;

/**
 * Placeholder for the amethyst archer's Blockbench model (art): a plain box for the root, body, head and
 * limbs and one for the glowing visor_core, in pixels with the feet at y 0.
 */
final class AmethystArcherModelData {
    /**
     * The renderer looks up groups by name, so renaming "head" drops the aim rotation.
     */
    static final BlockbenchMobModelRenderer.Model MODEL = new BlockbenchMobModelRenderer.Model(16, 16, new Group[] {
            Group.box("archer_root", new float[] {0, 12, 0}, new float[] {-4, 10, -2}, new float[] {4, 12, 2},
                    Group.box("left_leg", new float[] {-2, 12, 0}, new float[] {-4, 0, -2}, new float[] {0, 12, 2}),
                    Group.box("right_leg", new float[] {2, 12, 0}, new float[] {0, 0, -2}, new float[] {4, 12, 2}),
                    Group.box("body", new float[] {0, 12, 0}, new float[] {-4, 12, -2}, new float[] {4, 24, 2},
                            Group.box("visor_core", new float[] {0, 20, -2.5F}, new float[] {-1.5F, 18.5F, -3},
                                    new float[] {1.5F, 21.5F, -2}),
                            Group.box("head", new float[] {0, 24, 0}, new float[] {-4, 24, -4}, new float[] {4, 32, 4}),
                            Group.box("left_arm", new float[] {-6, 22, 0}, new float[] {-8, 12, -2}, new float[] {-4, 24, 2}),
                            Group.box("right_arm", new float[] {6, 22, 0}, new float[] {4, 12, -2}, new float[] {8, 24, 2})))
    });

    private AmethystArcherModelData() {
    }
}
