/*
 * Gives the snow witch's Blockbench model as one static tree of named box groups, in pixels with
 * the feet at y 0. Each group is one box with its own pivot, and child groups hang under their
 * parent, so a pose applied to a parent also carries every group below it. The group names are
 * what per-group pose lookups match against.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.entity.BlockbenchMobModelRenderer.Group;

/**
 * Placeholder for the snow witch's Blockbench model (art): one plain box for each group the
 * renderer poses, in pixels with the feet at y 0; the crystals and flasks are their own cubes.
 */
final class SnowWitchModelData {
    /**
     * The root holds the legs, the skirt and the body. The body holds the belt, which carries the
     * two potion bodies, and the torso. The torso holds the clasp core, the mantle, the cape, the
     * head, and both arms. The head carries the hat crown, which carries the tip crystal, and the
     * upper braid, which carries the middle braid. Each arm chains forearm to hand, and every
     * pivot sits at the joint above it: the left arm turns at y 22, its forearm at y 17 (the arm's
     * lower edge), and its hand at y 12 (the forearm's lower edge).
     */
    static final BlockbenchMobModelRenderer.Model MODEL = new BlockbenchMobModelRenderer.Model(16, 16, new Group[] {
            Group.box("snow_witch_root", new float[] {0, 12, 0}, new float[] {-4, 10, -2}, new float[] {4, 12, 2},
                    Group.box("left_leg", new float[] {-2, 12, 0}, new float[] {-4, 0, -2}, new float[] {0, 12, 2}),
                    Group.box("right_leg", new float[] {2, 12, 0}, new float[] {0, 0, -2}, new float[] {4, 12, 2}),
                    Group.box("skirt", new float[] {0, 12, 0}, new float[] {-5, 4, -3}, new float[] {5, 12, 3}),
                    Group.box("body", new float[] {0, 12, 0}, new float[] {-4, 12, -2}, new float[] {4, 17, 2},
                            Group.box("belt_accessories", new float[] {0, 13, 0}, new float[] {-4.5F, 12, -2.5F},
                                    new float[] {4.5F, 13, 2.5F},
                                    Group.box("left_potion_body", new float[] {-5, 11, 0}, new float[] {-6, 9, -1},
                                            new float[] {-4, 12, 1}),
                                    Group.box("right_potion_body", new float[] {5, 11, 0}, new float[] {4, 9, -1},
                                            new float[] {6, 12, 1})),
                            Group.box("torso", new float[] {0, 17, 0}, new float[] {-4, 17, -2}, new float[] {4, 24, 2},
                                    Group.box("amethyst_clasp_core", new float[] {0, 22, -2.5F},
                                            new float[] {-1, 21, -3}, new float[] {1, 23, -2}),
                                    Group.box("mantle", new float[] {0, 24, 0}, new float[] {-5, 21, -3},
                                            new float[] {5, 24, 3}),
                                    Group.box("cape", new float[] {0, 24, 2}, new float[] {-4, 8, 2}, new float[] {4, 24, 3}),
                                    Group.box("head", new float[] {0, 24, 0}, new float[] {-4, 24, -4}, new float[] {4, 32, 4},
                                            Group.box("hat_crown", new float[] {0, 32, 0}, new float[] {-3, 32, -3},
                                                    new float[] {3, 37, 3},
                                                    Group.box("hat_tip_crystal", new float[] {0, 38, 0},
                                                            new float[] {-1, 37, -1}, new float[] {1, 40, 1})),
                                            Group.box("braid_upper", new float[] {0, 28, 4}, new float[] {-1, 24, 4},
                                                    new float[] {1, 28, 5},
                                                    Group.box("braid_middle", new float[] {0, 24, 4.5F},
                                                            new float[] {-1, 20, 4}, new float[] {1, 24, 5}))),
                                    Group.box("left_arm", new float[] {-6, 22, 0}, new float[] {-8, 17, -2},
                                            new float[] {-4, 24, 2},
                                            Group.box("left_forearm", new float[] {-6, 17, 0}, new float[] {-8, 12, -2},
                                                    new float[] {-4, 17, 2},
                                                    Group.box("left_hand", new float[] {-6, 12, 0}, new float[] {-7.5F, 10, -1.5F},
                                                            new float[] {-4.5F, 12, 1.5F}))),
                                    Group.box("right_arm", new float[] {6, 22, 0}, new float[] {4, 17, -2},
                                            new float[] {8, 24, 2},
                                            Group.box("right_forearm", new float[] {6, 17, 0}, new float[] {4, 12, -2},
                                                    new float[] {8, 17, 2},
                                                    Group.box("right_hand", new float[] {6, 12, 0}, new float[] {4.5F, 10, -1.5F},
                                                            new float[] {7.5F, 12, 1.5F}))))))
    });

    /**
     * The constructor is private and empty, so the class serves only to hold MODEL.
     */
    private SnowWitchModelData() {
    }
}
