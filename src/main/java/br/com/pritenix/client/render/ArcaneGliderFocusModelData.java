/*
 * Holds the fixed geometry of one box-built model as static constants: 37 axis-aligned boxes, each
 * built with the Cube constructor of ArcaneGliderModelData and tagged with one of its Part values:
 * 14 BODY, 8 LEFT_WING, 8 RIGHT_WING and 7 CORE, listed in that order. Next to the box list sit
 * three pivot points and a bounding box in the same coordinate space. Nothing is computed at run
 * time, and nothing keeps the pivots or bounds in step with the boxes. A change to any box corner
 * may therefore need a matching manual edit to those arrays.
 */
package br.com.pritenix.client.render;

/**
 * The class is final and its only constructor is private, so it cannot be subclassed and is never
 * instantiated; its package-private static fields are the only way in. Static final fixes each
 * array reference, not the elements, so every reader shares the same array objects and a write to
 * an element would be seen by all of them. The geometry mirrors across x = 0. Each right-hand box
 * has from-x equal to the negated to-x of its left twin, and its other corners match. The six ints
 * follow that mirror except for the crystal tips (8 against 9) and the front energy strips (12
 * against 14).
 */
final class ArcaneGliderFocusModelData {
    /**
     * A namespace and a path joined by one colon. No code in this class parses or checks the
     * string, so the literal alone keeps its form, and any code matching on it must use the exact
     * same text.
     */
    static final String MODEL_IDENTIFIER = "arcane_realms:arcane_glider_focus_bracelet_v2";
    /**
     * Sixty-four hexadecimal characters, which is the length of a SHA-256 digest written as hex.
     * No code in this class computes it from CUBES or any other field. Editing a box, pivot or
     * bound therefore leaves this value unchanged, and any agreement between it and the data here
     * has to be kept by hand.
     */
    static final String SOURCE_SHA256 = "20fdd61de20a8dc51c35a4b08b877c6ed0d3c5a9a2c3cde706234054f903bd50";

    /**
     * Three floats in x, y, z order, the same order used for the box corners in CUBES. The y of
     * 1.25 and z of -2.50 equal the centre of bracelet_left_hinge (-3.125, 1.25, -2.50) and of
     * bracelet_left_hinge_pin (-3.575, 1.25, -2.50). The x of -3.15 lies between those two centres
     * and equals the outer x of bracelet_left_trim. Moving the hinge boxes without moving this
     * point would separate the two.
     */
    static final float[] LEFT_WING_PIVOT = {-3.15F, 1.25F, -2.50F};
    /**
     * Mirror of LEFT_WING_PIVOT: x is negated and y and z are equal, matching the right hinge
     * centred at (3.125, 1.25, -2.50) and the right hinge pin at (3.575, 1.25, -2.50). Because
     * every right-hand box negates its left twin's x, the two pivots must change together: move
     * one by dx and the other by -dx, or the wings stop being symmetric about x = 0.
     */
    static final float[] RIGHT_WING_PIVOT = {3.15F, 1.25F, -2.50F};
    /**
     * The x of 0 is the centre line of the CORE boxes. Five of them are centred at x 0, and the
     * two crowns sit at -0.885 and 0.885. The z of -2.67 equals the centre z of focus_core_energy
     * and differs by 0.005 from the -2.675 used by the other core boxes. The y of 3.15 lies
     * between the centre of focus_core_crystal_deep (3.10) and that of focus_core_energy (3.25),
     * inside the core's vertical span of 1.90 to 3.80.
     */
    static final float[] CORE_PIVOT = {0.00F, 3.15F, -2.67F};
    /**
     * Each component is the smallest from-corner value over all 37 boxes. The x of -4.80 comes
     * from left_wing_crystal_tip, the y of -0.85 from the two bracelet rails, and the z of -4.15
     * from bracelet_front_bridge. Nothing recomputes this array. A box whose corner reaches
     * further out than these values needs a matching change here, or the bounds will no longer
     * enclose the model.
     */
    static final float[] BOUNDS_MIN = {-4.80F, -0.85F, -4.15F};
    /**
     * Each component is the largest to-corner value over all boxes. The x of 4.80 comes from
     * right_wing_crystal_tip, the y of 3.80 from focus_core_glass, and the z of 4.05 from
     * bracelet_rear_bridge. With BOUNDS_MIN this encloses a box of 4.80 - (-4.80) = 9.60 by 3.80 -
     * (-0.85) = 4.65 by 4.05 - (-4.15) = 8.20 units. Like the minimum, it has to be updated by
     * hand when a box grows past it.
     */
    static final float[] BOUNDS_MAX = {4.80F, 3.80F, 4.05F};

    /**
     * Each entry passes a name, a Part, a from corner, a to corner, the midpoint of the two
     * corners, three floats that are zero in every entry, six ints that are equal within each
     * entry, and 24 floats. The 24 floats form six groups of four, each starting with 0, 0 and
     * ending with two box extents: groups one and three hold x,y, groups two and four z,y, and
     * groups five and six x,z. Example, bracelet_left_rail: from (-3.00, -0.85, -4.00) to (-2.35,
     * 1.65, 4.00) gives midpoint (-2.675, 0.40, 0) and extents 0.65, 2.5 and 8.0, which appear as
     * 0.65,2.5 / 8.0,2.5 / 0.65,8.0.
     */
    static final ArcaneGliderModelData.Cube[] CUBES = {
        new ArcaneGliderModelData.Cube(
            "bracelet_left_rail",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-3.00F, -0.85F, -4.00F},
            new float[]{-2.35F, 1.65F, 4.00F},
            new float[]{-2.675F, 0.40F, 0.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{1, 1, 1, 1, 1, 1},
            new float[]{
                0.0F, 0.0F, 0.65F, 2.5F,
                0.0F, 0.0F, 8.0F, 2.5F,
                0.0F, 0.0F, 0.65F, 2.5F,
                0.0F, 0.0F, 8.0F, 2.5F,
                0.0F, 0.0F, 0.65F, 8.0F,
                0.0F, 0.0F, 0.65F, 8.0F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_right_rail",
            ArcaneGliderModelData.Part.BODY,
            new float[]{2.35F, -0.85F, -4.00F},
            new float[]{3.00F, 1.65F, 4.00F},
            new float[]{2.675F, 0.40F, 0.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{1, 1, 1, 1, 1, 1},
            new float[]{
                0.0F, 0.0F, 0.65F, 2.5F,
                0.0F, 0.0F, 8.0F, 2.5F,
                0.0F, 0.0F, 0.65F, 2.5F,
                0.0F, 0.0F, 8.0F, 2.5F,
                0.0F, 0.0F, 0.65F, 8.0F,
                0.0F, 0.0F, 0.65F, 8.0F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_front_bridge",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-2.35F, 1.25F, -4.15F},
            new float[]{2.35F, 1.95F, -3.35F},
            new float[]{0.00F, 1.60F, -3.75F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{2, 2, 2, 2, 2, 2},
            new float[]{
                0.0F, 0.0F, 4.70F, 0.7F,
                0.0F, 0.0F, 0.80F, 0.7F,
                0.0F, 0.0F, 4.70F, 0.7F,
                0.0F, 0.0F, 0.80F, 0.7F,
                0.0F, 0.0F, 4.70F, 0.8F,
                0.0F, 0.0F, 4.70F, 0.8F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_rear_bridge",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-2.35F, 1.25F, 3.25F},
            new float[]{2.35F, 1.95F, 4.05F},
            new float[]{0.00F, 1.60F, 3.65F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{2, 2, 2, 2, 2, 2},
            new float[]{
                0.0F, 0.0F, 4.70F, 0.7F,
                0.0F, 0.0F, 0.80F, 0.7F,
                0.0F, 0.0F, 4.70F, 0.7F,
                0.0F, 0.0F, 0.80F, 0.7F,
                0.0F, 0.0F, 4.70F, 0.8F,
                0.0F, 0.0F, 4.70F, 0.8F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_left_trim",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-3.15F, 1.55F, -3.40F},
            new float[]{-2.25F, 2.10F, 3.30F},
            new float[]{-2.70F, 1.825F, -0.05F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{3, 3, 3, 3, 3, 3},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.55F,
                0.0F, 0.0F, 6.70F, 0.55F,
                0.0F, 0.0F, 0.90F, 0.55F,
                0.0F, 0.0F, 6.70F, 0.55F,
                0.0F, 0.0F, 0.90F, 6.7F,
                0.0F, 0.0F, 0.90F, 6.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_right_trim",
            ArcaneGliderModelData.Part.BODY,
            new float[]{2.25F, 1.55F, -3.40F},
            new float[]{3.15F, 2.10F, 3.30F},
            new float[]{2.70F, 1.825F, -0.05F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{3, 3, 3, 3, 3, 3},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.55F,
                0.0F, 0.0F, 6.70F, 0.55F,
                0.0F, 0.0F, 0.90F, 0.55F,
                0.0F, 0.0F, 6.70F, 0.55F,
                0.0F, 0.0F, 0.90F, 6.7F,
                0.0F, 0.0F, 0.90F, 6.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_left_inner_pad",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-2.35F, -0.05F, -3.00F},
            new float[]{-1.95F, 1.35F, 3.00F},
            new float[]{-2.15F, 0.65F, 0.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{5, 5, 5, 5, 5, 5},
            new float[]{
                0.0F, 0.0F, 0.40F, 1.4F,
                0.0F, 0.0F, 6.00F, 1.4F,
                0.0F, 0.0F, 0.40F, 1.4F,
                0.0F, 0.0F, 6.00F, 1.4F,
                0.0F, 0.0F, 0.40F, 6.0F,
                0.0F, 0.0F, 0.40F, 6.0F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_right_inner_pad",
            ArcaneGliderModelData.Part.BODY,
            new float[]{1.95F, -0.05F, -3.00F},
            new float[]{2.35F, 1.35F, 3.00F},
            new float[]{2.15F, 0.65F, 0.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{5, 5, 5, 5, 5, 5},
            new float[]{
                0.0F, 0.0F, 0.40F, 1.4F,
                0.0F, 0.0F, 6.00F, 1.4F,
                0.0F, 0.0F, 0.40F, 1.4F,
                0.0F, 0.0F, 6.00F, 1.4F,
                0.0F, 0.0F, 0.40F, 6.0F,
                0.0F, 0.0F, 0.40F, 6.0F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_front_energy_band",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-2.15F, 1.95F, -4.00F},
            new float[]{2.15F, 2.10F, -3.50F},
            new float[]{0.00F, 2.025F, -3.75F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{13, 13, 13, 13, 13, 13},
            new float[]{
                0.0F, 0.0F, 4.30F, 0.15F,
                0.0F, 0.0F, 0.50F, 0.15F,
                0.0F, 0.0F, 4.30F, 0.15F,
                0.0F, 0.0F, 0.50F, 0.15F,
                0.0F, 0.0F, 4.30F, 0.5F,
                0.0F, 0.0F, 4.30F, 0.5F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_rear_energy_band",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-2.15F, 1.95F, 3.40F},
            new float[]{2.15F, 2.10F, 3.90F},
            new float[]{0.00F, 2.025F, 3.65F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{14, 14, 14, 14, 14, 14},
            new float[]{
                0.0F, 0.0F, 4.30F, 0.15F,
                0.0F, 0.0F, 0.50F, 0.15F,
                0.0F, 0.0F, 4.30F, 0.15F,
                0.0F, 0.0F, 0.50F, 0.15F,
                0.0F, 0.0F, 4.30F, 0.5F,
                0.0F, 0.0F, 4.30F, 0.5F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_left_hinge",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-3.55F, 0.65F, -3.35F},
            new float[]{-2.70F, 1.85F, -1.65F},
            new float[]{-3.125F, 1.25F, -2.50F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{2, 2, 2, 2, 2, 2},
            new float[]{
                0.0F, 0.0F, 0.85F, 1.2F,
                0.0F, 0.0F, 1.70F, 1.2F,
                0.0F, 0.0F, 0.85F, 1.2F,
                0.0F, 0.0F, 1.70F, 1.2F,
                0.0F, 0.0F, 0.85F, 1.7F,
                0.0F, 0.0F, 0.85F, 1.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_right_hinge",
            ArcaneGliderModelData.Part.BODY,
            new float[]{2.70F, 0.65F, -3.35F},
            new float[]{3.55F, 1.85F, -1.65F},
            new float[]{3.125F, 1.25F, -2.50F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{2, 2, 2, 2, 2, 2},
            new float[]{
                0.0F, 0.0F, 0.85F, 1.2F,
                0.0F, 0.0F, 1.70F, 1.2F,
                0.0F, 0.0F, 0.85F, 1.2F,
                0.0F, 0.0F, 1.70F, 1.2F,
                0.0F, 0.0F, 0.85F, 1.7F,
                0.0F, 0.0F, 0.85F, 1.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_left_hinge_pin",
            ArcaneGliderModelData.Part.BODY,
            new float[]{-3.75F, 0.85F, -2.80F},
            new float[]{-3.40F, 1.65F, -2.20F},
            new float[]{-3.575F, 1.25F, -2.50F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.35F, 0.8F,
                0.0F, 0.0F, 0.60F, 0.8F,
                0.0F, 0.0F, 0.35F, 0.8F,
                0.0F, 0.0F, 0.60F, 0.8F,
                0.0F, 0.0F, 0.35F, 0.6F,
                0.0F, 0.0F, 0.35F, 0.6F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "bracelet_right_hinge_pin",
            ArcaneGliderModelData.Part.BODY,
            new float[]{3.40F, 0.85F, -2.80F},
            new float[]{3.75F, 1.65F, -2.20F},
            new float[]{3.575F, 1.25F, -2.50F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.35F, 0.8F,
                0.0F, 0.0F, 0.60F, 0.8F,
                0.0F, 0.0F, 0.35F, 0.8F,
                0.0F, 0.0F, 0.60F, 0.8F,
                0.0F, 0.0F, 0.35F, 0.6F,
                0.0F, 0.0F, 0.35F, 0.6F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_spine",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.20F, 1.00F, -3.15F},
            new float[]{-3.35F, 1.75F, 3.00F},
            new float[]{-3.775F, 1.375F, -0.075F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{1, 1, 1, 1, 1, 1},
            new float[]{
                0.0F, 0.0F, 0.85F, 0.75F,
                0.0F, 0.0F, 6.15F, 0.75F,
                0.0F, 0.0F, 0.85F, 0.75F,
                0.0F, 0.0F, 6.15F, 0.75F,
                0.0F, 0.0F, 0.85F, 6.15F,
                0.0F, 0.0F, 0.85F, 6.15F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_front_edge",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.65F, 1.15F, -3.20F},
            new float[]{-4.10F, 1.70F, -0.80F},
            new float[]{-4.375F, 1.425F, -2.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{3, 3, 3, 3, 3, 3},
            new float[]{
                0.0F, 0.0F, 0.55F, 0.55F,
                0.0F, 0.0F, 2.40F, 0.55F,
                0.0F, 0.0F, 0.55F, 0.55F,
                0.0F, 0.0F, 2.40F, 0.55F,
                0.0F, 0.0F, 0.55F, 2.4F,
                0.0F, 0.0F, 0.55F, 2.4F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_center_blade",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.75F, 0.85F, -0.60F},
            new float[]{-3.75F, 1.55F, 1.20F},
            new float[]{-4.25F, 1.20F, 0.30F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{10, 10, 10, 10, 10, 10},
            new float[]{
                0.0F, 0.0F, 1.00F, 0.70F,
                0.0F, 0.0F, 1.80F, 0.70F,
                0.0F, 0.0F, 1.00F, 0.70F,
                0.0F, 0.0F, 1.80F, 0.70F,
                0.0F, 0.0F, 1.00F, 1.8F,
                0.0F, 0.0F, 1.00F, 1.8F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_rear_blade",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.55F, 0.80F, 1.25F},
            new float[]{-3.70F, 1.45F, 3.20F},
            new float[]{-4.125F, 1.125F, 2.225F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{11, 11, 11, 11, 11, 11},
            new float[]{
                0.0F, 0.0F, 0.85F, 0.65F,
                0.0F, 0.0F, 1.95F, 0.65F,
                0.0F, 0.0F, 0.85F, 0.65F,
                0.0F, 0.0F, 1.95F, 0.65F,
                0.0F, 0.0F, 0.85F, 1.95F,
                0.0F, 0.0F, 0.85F, 1.95F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_front_energy",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.45F, 1.75F, -2.90F},
            new float[]{-3.55F, 1.90F, -1.20F},
            new float[]{-4.00F, 1.825F, -2.05F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{12, 12, 12, 12, 12, 12},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.15F,
                0.0F, 0.0F, 1.70F, 0.15F,
                0.0F, 0.0F, 0.90F, 0.15F,
                0.0F, 0.0F, 1.70F, 0.15F,
                0.0F, 0.0F, 0.90F, 1.7F,
                0.0F, 0.0F, 0.90F, 1.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_center_energy",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.45F, 1.55F, -0.35F},
            new float[]{-3.55F, 1.72F, 0.95F},
            new float[]{-4.00F, 1.635F, 0.30F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{13, 13, 13, 13, 13, 13},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.17F,
                0.0F, 0.0F, 1.30F, 0.17F,
                0.0F, 0.0F, 0.90F, 0.17F,
                0.0F, 0.0F, 1.30F, 0.17F,
                0.0F, 0.0F, 0.90F, 1.3F,
                0.0F, 0.0F, 0.90F, 1.3F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_crystal_tip",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-4.80F, 1.00F, -3.55F},
            new float[]{-4.10F, 1.75F, -2.80F},
            new float[]{-4.45F, 1.375F, -3.175F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{8, 8, 8, 8, 8, 8},
            new float[]{
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.75F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.75F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "left_wing_hinge_cap",
            ArcaneGliderModelData.Part.LEFT_WING,
            new float[]{-3.70F, 0.75F, -2.90F},
            new float[]{-3.25F, 1.80F, -2.15F},
            new float[]{-3.475F, 1.275F, -2.525F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.45F, 1.05F,
                0.0F, 0.0F, 0.75F, 1.05F,
                0.0F, 0.0F, 0.45F, 1.05F,
                0.0F, 0.0F, 0.75F, 1.05F,
                0.0F, 0.0F, 0.45F, 0.75F,
                0.0F, 0.0F, 0.45F, 0.75F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_spine",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.35F, 1.00F, -3.15F},
            new float[]{4.20F, 1.75F, 3.00F},
            new float[]{3.775F, 1.375F, -0.075F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{1, 1, 1, 1, 1, 1},
            new float[]{
                0.0F, 0.0F, 0.85F, 0.75F,
                0.0F, 0.0F, 6.15F, 0.75F,
                0.0F, 0.0F, 0.85F, 0.75F,
                0.0F, 0.0F, 6.15F, 0.75F,
                0.0F, 0.0F, 0.85F, 6.15F,
                0.0F, 0.0F, 0.85F, 6.15F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_front_edge",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{4.10F, 1.15F, -3.20F},
            new float[]{4.65F, 1.70F, -0.80F},
            new float[]{4.375F, 1.425F, -2.00F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{3, 3, 3, 3, 3, 3},
            new float[]{
                0.0F, 0.0F, 0.55F, 0.55F,
                0.0F, 0.0F, 2.40F, 0.55F,
                0.0F, 0.0F, 0.55F, 0.55F,
                0.0F, 0.0F, 2.40F, 0.55F,
                0.0F, 0.0F, 0.55F, 2.4F,
                0.0F, 0.0F, 0.55F, 2.4F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_center_blade",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.75F, 0.85F, -0.60F},
            new float[]{4.75F, 1.55F, 1.20F},
            new float[]{4.25F, 1.20F, 0.30F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{10, 10, 10, 10, 10, 10},
            new float[]{
                0.0F, 0.0F, 1.00F, 0.70F,
                0.0F, 0.0F, 1.80F, 0.70F,
                0.0F, 0.0F, 1.00F, 0.70F,
                0.0F, 0.0F, 1.80F, 0.70F,
                0.0F, 0.0F, 1.00F, 1.8F,
                0.0F, 0.0F, 1.00F, 1.8F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_rear_blade",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.70F, 0.80F, 1.25F},
            new float[]{4.55F, 1.45F, 3.20F},
            new float[]{4.125F, 1.125F, 2.225F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{11, 11, 11, 11, 11, 11},
            new float[]{
                0.0F, 0.0F, 0.85F, 0.65F,
                0.0F, 0.0F, 1.95F, 0.65F,
                0.0F, 0.0F, 0.85F, 0.65F,
                0.0F, 0.0F, 1.95F, 0.65F,
                0.0F, 0.0F, 0.85F, 1.95F,
                0.0F, 0.0F, 0.85F, 1.95F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_front_energy",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.55F, 1.75F, -2.90F},
            new float[]{4.45F, 1.90F, -1.20F},
            new float[]{4.00F, 1.825F, -2.05F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{14, 14, 14, 14, 14, 14},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.15F,
                0.0F, 0.0F, 1.70F, 0.15F,
                0.0F, 0.0F, 0.90F, 0.15F,
                0.0F, 0.0F, 1.70F, 0.15F,
                0.0F, 0.0F, 0.90F, 1.7F,
                0.0F, 0.0F, 0.90F, 1.7F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_center_energy",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.55F, 1.55F, -0.35F},
            new float[]{4.45F, 1.72F, 0.95F},
            new float[]{4.00F, 1.635F, 0.30F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{13, 13, 13, 13, 13, 13},
            new float[]{
                0.0F, 0.0F, 0.90F, 0.17F,
                0.0F, 0.0F, 1.30F, 0.17F,
                0.0F, 0.0F, 0.90F, 0.17F,
                0.0F, 0.0F, 1.30F, 0.17F,
                0.0F, 0.0F, 0.90F, 1.3F,
                0.0F, 0.0F, 0.90F, 1.3F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_crystal_tip",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{4.10F, 1.00F, -3.55F},
            new float[]{4.80F, 1.75F, -2.80F},
            new float[]{4.45F, 1.375F, -3.175F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{9, 9, 9, 9, 9, 9},
            new float[]{
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.75F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.75F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F,
                0.0F, 0.0F, 0.70F, 0.75F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "right_wing_hinge_cap",
            ArcaneGliderModelData.Part.RIGHT_WING,
            new float[]{3.25F, 0.75F, -2.90F},
            new float[]{3.70F, 1.80F, -2.15F},
            new float[]{3.475F, 1.275F, -2.525F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.45F, 1.05F,
                0.0F, 0.0F, 0.75F, 1.05F,
                0.0F, 0.0F, 0.45F, 1.05F,
                0.0F, 0.0F, 0.75F, 1.05F,
                0.0F, 0.0F, 0.45F, 0.75F,
                0.0F, 0.0F, 0.45F, 0.75F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_base",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-1.45F, 1.90F, -3.70F},
            new float[]{1.45F, 2.45F, -1.65F},
            new float[]{0.00F, 2.175F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{0, 0, 0, 0, 0, 0},
            new float[]{
                0.0F, 0.0F, 2.90F, 0.55F,
                0.0F, 0.0F, 2.05F, 0.55F,
                0.0F, 0.0F, 2.90F, 0.55F,
                0.0F, 0.0F, 2.05F, 0.55F,
                0.0F, 0.0F, 2.90F, 2.05F,
                0.0F, 0.0F, 2.90F, 2.05F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_lower_frame",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-0.95F, 2.40F, -3.40F},
            new float[]{0.95F, 2.80F, -1.95F},
            new float[]{0.00F, 2.60F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{3, 3, 3, 3, 3, 3},
            new float[]{
                0.0F, 0.0F, 1.90F, 0.4F,
                0.0F, 0.0F, 1.45F, 0.4F,
                0.0F, 0.0F, 1.90F, 0.4F,
                0.0F, 0.0F, 1.45F, 0.4F,
                0.0F, 0.0F, 1.90F, 1.45F,
                0.0F, 0.0F, 1.90F, 1.45F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_crystal_deep",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-0.72F, 2.75F, -3.15F},
            new float[]{0.72F, 3.45F, -2.20F},
            new float[]{0.00F, 3.10F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{7, 7, 7, 7, 7, 7},
            new float[]{
                0.0F, 0.0F, 1.44F, 0.70F,
                0.0F, 0.0F, 0.95F, 0.70F,
                0.0F, 0.0F, 1.44F, 0.70F,
                0.0F, 0.0F, 0.95F, 0.70F,
                0.0F, 0.0F, 1.44F, 0.95F,
                0.0F, 0.0F, 1.44F, 0.95F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_glass",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-0.58F, 3.35F, -3.02F},
            new float[]{0.58F, 3.80F, -2.33F},
            new float[]{0.00F, 3.575F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{10, 10, 10, 10, 10, 10},
            new float[]{
                0.0F, 0.0F, 1.16F, 0.45F,
                0.0F, 0.0F, 0.69F, 0.45F,
                0.0F, 0.0F, 1.16F, 0.45F,
                0.0F, 0.0F, 0.69F, 0.45F,
                0.0F, 0.0F, 1.16F, 0.69F,
                0.0F, 0.0F, 1.16F, 0.69F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_energy",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-0.38F, 2.95F, -2.92F},
            new float[]{0.38F, 3.55F, -2.42F},
            new float[]{0.00F, 3.25F, -2.67F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{15, 15, 15, 15, 15, 15},
            new float[]{
                0.0F, 0.0F, 0.76F, 0.6F,
                0.0F, 0.0F, 0.50F, 0.6F,
                0.0F, 0.0F, 0.76F, 0.6F,
                0.0F, 0.0F, 0.50F, 0.6F,
                0.0F, 0.0F, 0.76F, 0.5F,
                0.0F, 0.0F, 0.76F, 0.5F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_left_crown",
            ArcaneGliderModelData.Part.CORE,
            new float[]{-1.05F, 2.55F, -3.30F},
            new float[]{-0.72F, 3.35F, -2.05F},
            new float[]{-0.885F, 2.95F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.33F, 0.8F,
                0.0F, 0.0F, 1.25F, 0.8F,
                0.0F, 0.0F, 0.33F, 0.8F,
                0.0F, 0.0F, 1.25F, 0.8F,
                0.0F, 0.0F, 0.33F, 1.25F,
                0.0F, 0.0F, 0.33F, 1.25F
            }
        ),
        new ArcaneGliderModelData.Cube(
            "focus_core_right_crown",
            ArcaneGliderModelData.Part.CORE,
            new float[]{0.72F, 2.55F, -3.30F},
            new float[]{1.05F, 3.35F, -2.05F},
            new float[]{0.885F, 2.95F, -2.675F},
            new float[]{0.00F, 0.00F, 0.00F},
            new int[]{6, 6, 6, 6, 6, 6},
            new float[]{
                0.0F, 0.0F, 0.33F, 0.8F,
                0.0F, 0.0F, 1.25F, 0.8F,
                0.0F, 0.0F, 0.33F, 0.8F,
                0.0F, 0.0F, 1.25F, 0.8F,
                0.0F, 0.0F, 0.33F, 1.25F,
                0.0F, 0.0F, 0.33F, 1.25F
            }
        )
    };

    /**
     * Declared private and left empty so that no code outside this class can create an instance.
     * No code inside creates one either, so the class only ever serves its static fields. Any
     * instance field added here would have no object to live on unless a factory were also added.
     */
    private ArcaneGliderFocusModelData() {
    }
}
