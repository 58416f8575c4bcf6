package br.com.pritenix.client.render;

/**
 * Placeholder for the arcane glider's Blockbench model (art): a plain deck, two wings hinged at its
 * sides and a core on top, in model units (16 per block) with full-tile UVs (0..16 per face). Face
 * order is north, east, south, west, up, down. The materials are tiles of the 8 by 3 material
 * atlas; the focus model (ArcaneGliderFocusModelData) uses the same table.
 */
final class ArcaneGliderModelData {
    /**
     * Material numbers used by the cubes are indexes into this array, so the order must not
     * change: 0 is frame, 11 blade, 13 energy_center and 15 energy_core.
     */
    static final Material[] MATERIALS = {
        new Material("frame", Layer.SOLID),
        new Material("rail", Layer.SOLID),
        new Material("bridge", Layer.SOLID),
        new Material("trim", Layer.SOLID),
        new Material("plate", Layer.SOLID),
        new Material("pad", Layer.SOLID),
        new Material("pin", Layer.SOLID),
        new Material("crystal_deep", Layer.SOLID),
        new Material("crystal_left_tip", Layer.TRANSLUCENT),
        new Material("crystal_right_tip", Layer.TRANSLUCENT),
        new Material("glass", Layer.TRANSLUCENT),
        new Material("blade", Layer.TRANSLUCENT),
        new Material("energy_front", Layer.EMISSIVE),
        new Material("energy_center", Layer.EMISSIVE),
        new Material("energy_rear", Layer.EMISSIVE),
        new Material("energy_core", Layer.EMISSIVE)
    };

    /**
     * The wing pivots sit on the deck's side edges (the deck spans x -6 to 6) at y 3, the deck's
     * top, so each wing hinges where it meets the deck.
     */
    static final float[] LEFT_WING_PIVOT = {-6.0F, 3.0F, 0.0F};
    static final float[] RIGHT_WING_PIVOT = {6.0F, 3.0F, 0.0F};
    /**
     * At y 5 this is the centre of core_crystal, which spans y 3.5 to 6.5.
     */
    static final float[] CORE_PIVOT = {0.0F, 5.0F, 0.0F};

    static final Cube[] CUBES = {
        cube("deck", Part.BODY, new float[]{-6, 1, -12}, new float[]{6, 3, 12}, 0),
        cube("deck_energy", Part.BODY, new float[]{-1, 3, -10}, new float[]{1, 3.5F, 10}, 13),
        cube("left_wing", Part.LEFT_WING, new float[]{-30, 2, -8}, new float[]{-6, 3, 8}, 11),
        cube("right_wing", Part.RIGHT_WING, new float[]{6, 2, -8}, new float[]{30, 3, 8}, 11),
        cube("core_crystal", Part.CORE, new float[]{-1.5F, 3.5F, -1.5F}, new float[]{1.5F, 6.5F, 1.5F}, 15)
    };

    /**
     * This model is made only of cubes, so there are no meshes.
     */
    static final Mesh[] MESHES = {};

    enum Layer { SOLID, TRANSLUCENT, EMISSIVE }

    enum Part { BODY, LEFT_WING, RIGHT_WING, CORE }

    record Material(String name, Layer layer) {}

    /**
     * origin is the point the rotation (degrees about X, Y, Z) turns about; materials and uvs
     * follow the face order.
     */
    record Cube(String name, Part part, float[] from, float[] to, float[] origin, float[] rotation, int[] materials,
                float[] uvs) {}

    record Mesh(Part part, MeshFace[] faces, float[] origin, float[] rotation) {}

    /**
     * positions holds x, y, z and uvs u, v for each of the face's three or four corners.
     */
    record MeshFace(int material, float[] positions, float[] uvs) {}

    /**
     * Builds a cube with one material on all six faces, the full 0..16 tile on each face, no
     * rotation and its origin at the box centre. For example, the deck's origin is (0, 2, 0).
     */
    private static Cube cube(String name, Part part, float[] from, float[] to, int material) {
        float[] uvs = new float[24];
        // Each face takes four UV entries (u1, v1, u2, v2). Only u2 and v2 are set, so u1 and v1
        // stay 0.
        for (int face = 0; face < 6; face++) {
            uvs[face * 4 + 2] = 16;
            uvs[face * 4 + 3] = 16;
        }
        float[] origin = {(from[0] + to[0]) / 2, (from[1] + to[1]) / 2, (from[2] + to[2]) / 2};
        int[] materials = {material, material, material, material, material, material};
        // The rotation is all zeros, so the centred origin only matters if a rotation is set
        // later.
        return new Cube(name, part, from, to, origin, new float[3], materials, uvs);
    }

    private ArcaneGliderModelData() {}
}
