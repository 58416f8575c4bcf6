/*
 * Holds the mana drill model as fixed data: a palette of seven material tags and one array of
 * axis-aligned boxes. Each box has a name, two corner points in sixteenth-of-a-block units, a
 * material, a flag that puts it in the rotor group, and 24 texture values. Nothing here computes
 * or draws anything, and the class cannot be instantiated, so other code in the same package reads
 * the constants directly. CUBES lists the 36 body boxes first and the 22 rotor boxes last, so any
 * in-order walk of the array meets the whole body before the rotor. Left and right parts are exact
 * mirror images across x = 0.
 */
package br.com.pritenix.client.render.manadrill;

/**
 * Static cube geometry of the mana drill model, in model units (UNITS_PER_BLOCK per block).
 */
final class ManaDrillModelData {
    /**
     * A string in namespace:path form. Any lookup keyed on this name must match it character for
     * character, so renaming it detaches this geometry from whatever refers to it by name.
     */
    static final String MODEL_IDENTIFIER = "arcane_realms:mana_drill_model_v2";
    /**
     * The value has 64 hexadecimal characters, which is the length of a SHA-256 digest written in
     * hex. It is a literal, not something computed from CUBES, so editing the boxes leaves it
     * exactly as it is.
     */
    static final String SOURCE_SHA256 = "cfc097c66af35af41bfdec9a595659f91bd356619fba43d76d806753e9cc7f81";
    /**
     * Divide any coordinate in CUBES by this value to get block units. For example,
     * rotor_tip_point ends at z = 15.36, and 15.36 / 16 = 0.96 of a block. rear_grip_band_upper
     * starts at z = -5.92, or -0.37 of a block. So the model is not confined to the 0..16 cube
     * along z and reaches behind the origin.
     */
    static final float UNITS_PER_BLOCK = 16.0F;

    /**
     * Tags the surface of each box. Every one of the seven constants is used by at least one entry
     * in CUBES. The enum holds no data of its own, so the look of each tag comes from whatever
     * code reads Cube.material.
     */
    enum Material {
        /**
         * Used by exactly two boxes, rear_grip_core and motor_core, which are the two largest
         * solid blocks of the body.
         */
        DEEPSLATE_DARK,
        DEEPSLATE_EDGE,
        /**
         * Used for the grip bands, the handle caps, the spines above and below the motor, both
         * core frames and the collar ring around the rotor socket.
         */
        COPPER,
        /**
         * Marks the stage 1 rotor core and the left and lower facets of all four rotor stages.
         */
        AMETHYST_DARK,
        /**
         * Marks the two side amethyst cores and the stage 2 and stage 3 rotor cores.
         */
        AMETHYST_MID,
        /**
         * Marks the right and upper facets of every rotor stage, plus the stage 4 core and both
         * tip pieces. Each stage's facets are split dark on the left and bottom and light on the
         * right and top.
         */
        AMETHYST_LIGHT,
        /**
         * Marks the thinnest parts of the model. These include the side mana strips and nodes,
         * each 0.08 thick in x, the top and lower channels, each 0.12 thick in y, and the collar
         * throat, which is 0.16 deep in z.
         */
        MANA_GLOW
    }

    /**
     * from and to are the two opposite corners as {x, y, z}. In every entry each from value is
     * below the matching to value, so from is the minimum corner. uvs always holds 24 values,
     * which divide into six groups of four. Every entry carries the same pattern, in which some
     * groups inset one range to 2..14 instead of 0..16. Because the components include arrays, the
     * generated equals and hashCode compare from, to and uvs by reference, not by content. Two
     * cubes with identical numbers are therefore unequal unless they share the same array objects.
     */
    record Cube(String name, float[] from, float[] to, Material material, boolean rotor, float[] uvs) {}

    /**
     * All rotor boxes are centred on the line x = 0, y = 7.4 and run along +z. For example, stage
     * 1's core spans y 5.356..9.444, whose midpoint is 7.4. Its lower facet starts at 4.48 and its
     * upper facet ends at 10.32, both 2.92 from 7.4. Each stage has an outer half-width R of 2.92,
     * 2.42, 1.82 and 1.2 in turn. The core half-width is 0.7 R, for example 0.7 × 2.42 = 1.694.
     * The facet half-width is 0.43 R, for example 0.43 × 2.92 = 1.2556. Facets are inset 0.08 in z
     * at both ends of their core, for example 6.26..7.84 inside 6.18..7.92. Stages meet end to end
     * at z = 7.92, 9.88, 11.8, 13.48 and 14.82. The side layers are stacked flush in x: core
     * frame, then amethyst core, then mana strip. Above the motor, the upper shell, copper spine
     * and mana channel are stacked flush at y = 11.38 and 11.72, mirrored below the motor at 3.92
     * and 3.58. Keep these touching values equal when moving a part, or a gap or overlap appears.
     */
    static final Cube[] CUBES = new Cube[] {
        new Cube("rear_grip_core", new float[] {-1.18F, 4.15F, -5.72F}, new float[] {1.18F, 10.55F, -4.28F}, Material.DEEPSLATE_DARK, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rear_grip_face", new float[] {-1.02F, 4.55F, -5.84F}, new float[] {1.02F, 10.15F, -5.72F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rear_grip_band_upper", new float[] {-1.34F, 9.15F, -5.92F}, new float[] {1.34F, 9.78F, -4.08F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rear_grip_band_lower", new float[] {-1.34F, 5F, -5.92F}, new float[] {1.34F, 5.63F, -4.08F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("handle_top_bridge", new float[] {-1.82F, 10F, -5.28F}, new float[] {1.82F, 11.25F, -1.42F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("handle_top_copper_cap", new float[] {-1.94F, 10.68F, -4.58F}, new float[] {1.94F, 11.38F, -3.18F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("handle_bottom_bridge", new float[] {-1.82F, 3.42F, -5.28F}, new float[] {1.82F, 4.68F, -1.18F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("handle_bottom_copper_cap", new float[] {-1.94F, 3.3F, -4.58F}, new float[] {1.94F, 4F, -3.18F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("motor_core", new float[] {-3.18F, 4.52F, -1.82F}, new float[] {3.18F, 10.48F, 4.38F}, Material.DEEPSLATE_DARK, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("motor_upper_shell", new float[] {-2.78F, 10.48F, -1.35F}, new float[] {2.78F, 11.38F, 3.82F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("motor_lower_shell", new float[] {-2.78F, 3.92F, -1.35F}, new float[] {2.78F, 4.52F, 3.82F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("motor_left_plate", new float[] {-3.42F, 5F, -1.18F}, new float[] {-3.18F, 10F, 3.78F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("motor_right_plate", new float[] {3.18F, 5F, -1.18F}, new float[] {3.42F, 10F, 3.78F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rear_upper_brace", new float[] {-2.65F, 9.55F, -2.3F}, new float[] {2.65F, 10.48F, -1.5F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rear_lower_brace", new float[] {-2.65F, 4.52F, -2.3F}, new float[] {2.65F, 5.45F, -1.5F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("top_copper_spine", new float[] {-0.72F, 11.38F, -0.72F}, new float[] {0.72F, 11.72F, 3.25F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("bottom_copper_spine", new float[] {-0.72F, 3.58F, -0.72F}, new float[] {0.72F, 3.92F, 3.25F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("left_core_frame", new float[] {-3.55F, 5.55F, -0.58F}, new float[] {-3.42F, 9.62F, 3.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("left_amethyst_core", new float[] {-3.63F, 6.02F, -0.1F}, new float[] {-3.55F, 9.12F, 2.76F}, Material.AMETHYST_MID, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("left_mana_vertical", new float[] {-3.71F, 6.45F, 2.2F}, new float[] {-3.63F, 8.8F, 2.5F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("left_mana_upper", new float[] {-3.71F, 8.5F, 0.72F}, new float[] {-3.63F, 8.8F, 2.5F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("left_mana_node", new float[] {-3.71F, 7.05F, 0.46F}, new float[] {-3.63F, 7.75F, 0.82F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("right_core_frame", new float[] {3.42F, 5.55F, -0.58F}, new float[] {3.55F, 9.62F, 3.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("right_amethyst_core", new float[] {3.55F, 6.02F, -0.1F}, new float[] {3.63F, 9.12F, 2.76F}, Material.AMETHYST_MID, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("right_mana_vertical", new float[] {3.63F, 6.45F, 2.2F}, new float[] {3.71F, 8.8F, 2.5F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("right_mana_upper", new float[] {3.63F, 8.5F, 0.72F}, new float[] {3.71F, 8.8F, 2.5F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("right_mana_node", new float[] {3.63F, 7.05F, 0.46F}, new float[] {3.71F, 7.75F, 0.82F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("top_mana_channel", new float[] {-0.38F, 11.72F, 0.15F}, new float[] {0.38F, 11.84F, 2.8F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("lower_mana_channel", new float[] {-0.38F, 3.46F, 0.15F}, new float[] {0.38F, 3.58F, 2.8F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_socket", new float[] {-2.48F, 5.22F, 4.15F}, new float[] {2.48F, 9.58F, 5.68F}, Material.DEEPSLATE_EDGE, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_center", new float[] {-2.3F, 5.4F, 5.05F}, new float[] {2.3F, 9.4F, 6.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_top", new float[] {-1.95F, 9.15F, 4.72F}, new float[] {1.95F, 10.45F, 6.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_bottom", new float[] {-1.95F, 4.35F, 4.72F}, new float[] {1.95F, 5.65F, 6.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_left", new float[] {-3.25F, 5.75F, 4.72F}, new float[] {-2.15F, 9.05F, 6.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_right", new float[] {2.15F, 5.75F, 4.72F}, new float[] {3.25F, 9.05F, 6.22F}, Material.COPPER, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("collar_mana_throat", new float[] {-0.82F, 6.52F, 6.22F}, new float[] {0.82F, 8.28F, 6.38F}, Material.MANA_GLOW, false, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_1_core", new float[] {-2.044F, 5.356F, 6.18F}, new float[] {2.044F, 9.444F, 7.92F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_1_left_facet", new float[] {-2.92F, 6.1444F, 6.26F}, new float[] {-2.044F, 8.6556F, 7.84F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_1_right_facet", new float[] {2.044F, 6.1444F, 6.26F}, new float[] {2.92F, 8.6556F, 7.84F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_1_lower_facet", new float[] {-1.2556F, 4.48F, 6.26F}, new float[] {1.2556F, 5.356F, 7.84F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_1_upper_facet", new float[] {-1.2556F, 9.444F, 6.26F}, new float[] {1.2556F, 10.32F, 7.84F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_2_core", new float[] {-1.694F, 5.706F, 7.92F}, new float[] {1.694F, 9.094F, 9.88F}, Material.AMETHYST_MID, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_2_left_facet", new float[] {-2.42F, 6.3594F, 8F}, new float[] {-1.694F, 8.4406F, 9.8F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_2_right_facet", new float[] {1.694F, 6.3594F, 8F}, new float[] {2.42F, 8.4406F, 9.8F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_2_lower_facet", new float[] {-1.0406F, 4.98F, 8F}, new float[] {1.0406F, 5.706F, 9.8F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_2_upper_facet", new float[] {-1.0406F, 9.094F, 8F}, new float[] {1.0406F, 9.82F, 9.8F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_3_core", new float[] {-1.274F, 6.126F, 9.88F}, new float[] {1.274F, 8.674F, 11.8F}, Material.AMETHYST_MID, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_3_left_facet", new float[] {-1.82F, 6.6174F, 9.96F}, new float[] {-1.274F, 8.1826F, 11.72F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_3_right_facet", new float[] {1.274F, 6.6174F, 9.96F}, new float[] {1.82F, 8.1826F, 11.72F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_3_lower_facet", new float[] {-0.7826F, 5.58F, 9.96F}, new float[] {0.7826F, 6.126F, 11.72F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_3_upper_facet", new float[] {-0.7826F, 8.674F, 9.96F}, new float[] {0.7826F, 9.22F, 11.72F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_4_core", new float[] {-0.84F, 6.56F, 11.8F}, new float[] {0.84F, 8.24F, 13.48F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_4_left_facet", new float[] {-1.2F, 6.884F, 11.88F}, new float[] {-0.84F, 7.916F, 13.4F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_4_right_facet", new float[] {0.84F, 6.884F, 11.88F}, new float[] {1.2F, 7.916F, 13.4F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_4_lower_facet", new float[] {-0.516F, 6.2F, 11.88F}, new float[] {0.516F, 6.56F, 13.4F}, Material.AMETHYST_DARK, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_stage_4_upper_facet", new float[] {-0.516F, 8.24F, 11.88F}, new float[] {0.516F, 8.6F, 13.4F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_tip_crystal", new float[] {-0.66F, 6.74F, 13.48F}, new float[] {0.66F, 8.06F, 14.82F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
        new Cube("rotor_tip_point", new float[] {-0.28F, 7.12F, 14.82F}, new float[] {0.28F, 7.68F, 15.36F}, Material.AMETHYST_LIGHT, true, new float[] {0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 0F, 16F, 16F, 2F, 0F, 14F, 16F, 0F, 2F, 16F, 14F, 0F, 2F, 16F, 14F}),
    };

    /**
     * The constructor is private and the class is final, so the class works only as a namespace
     * for its static constants and can neither be created nor subclassed.
     */
    private ManaDrillModelData() {
    }
}
