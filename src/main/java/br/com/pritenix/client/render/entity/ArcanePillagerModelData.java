/*
 * Holds one static model tree, built once when the class loads. Each box's pivot sits at its
 * joint, so a group posed by name turns about that joint and carries its children. The nesting
 * decides what follows what: the legs hang from the root, the head and both arms from the torso,
 * each forearm from its arm, and the wand with its crystal and two rings from the left forearm.
 * Any swing of the left arm or forearm therefore moves the wand too.
 */
package br.com.pritenix.client.render.entity;

import br.com.pritenix.client.render.entity.BlockbenchMobModelRenderer.Group;

/**
 * Placeholder for the arcane pillager's Blockbench model (art): one plain box for each group the
 * renderer poses, in pixels with the feet at y 0; the wand is held in the left hand.
 */
final class ArcanePillagerModelData {
    /**
     * Legs pivot at the hip at y 12, arms at y 22, and forearms at the elbow at y 17, where the
     * upper arm ends. The wand pivots at its lower end at y 12, in the hand. The crystal and both
     * rings share one pivot at the wand's top, at y 30, so they turn together; the rings are thin
     * flat plates, 0.4 and 0.2 pixels high. The runes sit at z 4 to 5, just past the torso's z
     * range of -2 to 2.
     */
    static final BlockbenchMobModelRenderer.Model MODEL = new BlockbenchMobModelRenderer.Model(16, 16, new Group[] {
            Group.box("pillager_root", new float[] {0, 12, 0}, new float[] {-4, 10, -2}, new float[] {4, 12, 2},
                    Group.box("left_leg", new float[] {-2, 12, 0}, new float[] {-4, 0, -2}, new float[] {0, 12, 2}),
                    Group.box("right_leg", new float[] {2, 12, 0}, new float[] {0, 0, -2}, new float[] {4, 12, 2}),
                    Group.box("torso", new float[] {0, 12, 0}, new float[] {-4, 12, -2}, new float[] {4, 24, 2},
                            Group.box("head", new float[] {0, 24, 0}, new float[] {-4, 24, -4}, new float[] {4, 32, 4}),
                            Group.box("left_arm", new float[] {-6, 22, 0}, new float[] {-8, 17, -2}, new float[] {-4, 24, 2},
                                    Group.box("left_forearm", new float[] {-6, 17, 0}, new float[] {-8, 11, -2},
                                            new float[] {-4, 17, 2},
                                            Group.box("wand", new float[] {-6, 12, -2}, new float[] {-8.7F, 12, -3},
                                                    new float[] {-7.7F, 29, -2},
                                                    Group.box("wand_crystal_simplified", new float[] {-8.2F, 30, -2.5F},
                                                            new float[] {-9, 29, -3.3F}, new float[] {-7.4F, 31, -1.7F}),
                                                    Group.box("wand_inner_ring_simplified", new float[] {-8.2F, 30, -2.5F},
                                                            new float[] {-9.7F, 29.8F, -4}, new float[] {-6.7F, 30.2F, -1}),
                                                    Group.box("wand_outer_ring_simplified", new float[] {-8.2F, 30, -2.5F},
                                                            new float[] {-10.2F, 29.9F, -4.5F},
                                                            new float[] {-6.2F, 30.1F, -0.5F})))),
                            Group.box("right_arm", new float[] {6, 22, 0}, new float[] {4, 17, -2}, new float[] {8, 24, 2},
                                    Group.box("right_forearm", new float[] {6, 17, 0}, new float[] {4, 11, -2},
                                            new float[] {8, 17, 2})),
                            Group.box("floating_runes", new float[] {0, 20, 4}, new float[] {-1, 19, 4},
                                    new float[] {1, 21, 5})))
    });

    private ArcanePillagerModelData() {
    }
}
