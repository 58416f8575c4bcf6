package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.entity.BlockbenchMobModelRenderer.Group;

/**
 * Placeholder for the amethyst crawler's Blockbench model (art): a plain box for the low body,
 * head, four legs and the glowing core, in pixels with the feet at y 0.
 */
final class AmethystCrawlerModelData {
    /**
     * Every part hangs from crawler_root. The head spans z -12 to -7, so the crawler's front faces
     * negative Z.
     */
    static final BlockbenchMobModelRenderer.Model MODEL = new BlockbenchMobModelRenderer.Model(16, 16, new Group[] {
            Group.box("crawler_root", new float[] {0, 6, 0}, new float[] {-5, 4, -7}, new float[] {5, 9, 7},
                    Group.box("core_emissive", new float[] {0, 9, 0}, new float[] {-2, 9, -2}, new float[] {2, 11, 2}),
                    Group.box("head", new float[] {0, 7, -7}, new float[] {-3, 4, -12}, new float[] {3, 9, -7}),
                    Group.box("front_left_leg", new float[] {-5, 5, -5}, new float[] {-7, 0, -6}, new float[] {-5, 5, -4}),
                    Group.box("front_right_leg", new float[] {5, 5, -5}, new float[] {5, 0, -6}, new float[] {7, 5, -4}),
                    Group.box("back_left_leg", new float[] {-5, 5, 5}, new float[] {-7, 0, 4}, new float[] {-5, 5, 6}),
                    Group.box("back_right_leg", new float[] {5, 5, 5}, new float[] {5, 0, 4}, new float[] {7, 5, 6}))
    });

    private AmethystCrawlerModelData() {
    }
}
