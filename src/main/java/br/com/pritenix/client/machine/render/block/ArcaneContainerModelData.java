package br.com.pritenix.client.machine.render.block;

/**
 * Placeholder for the arcane container's model art: the lid that lifts when the container opens,
 * with its rune, and a fixed rune on the front, in model units (16 per block) with full-tile UVs
 * (0..32 per face). Face order is north, east, south, west, up, down. The body comes from the
 * block model.
 */
final class ArcaneContainerModelData {
    /**
     * The ints in each Cube's materials index this array: 0 is the solid lid, 1 the emissive rune.
     */
    static final Material[] MATERIALS = {
        new Material("container_lid", Layer.SOLID),
        new Material("container_rune", Layer.EMISSIVE)
    };

    /**
     * The lid spans 13..16 and its rune sits on top from 16 to 16.5, so the two stay together as
     * one lifting group.
     */
    static final Cube[] LIFT_CUBES = {
        new Cube(new float[]{1, 13, 1}, new float[]{15, 16, 15}, new int[]{0, 0, 0, 0, 0, 0}, fullTile()),
        new Cube(new float[]{6, 16, 6}, new float[]{10, 16.5F, 10}, new int[]{1, 1, 1, 1, 1, 1}, fullTile())
    };
    static final Cube[] FIXED_EMISSIVE_CUBES = {
        new Cube(new float[]{6, 5, 0.5F}, new float[]{10, 9, 1}, new int[]{1, 1, 1, 1, 1, 1}, fullTile())
    };

    enum Layer { SOLID, EMISSIVE }

    record Material(String name, Layer layer) {}

    record Cube(float[] from, float[] to, int[] materials, float[] uvs) {}

    /**
     * Four floats per face in face order. Only indices 2 and 3 are set, to 32, so each face spans
     * the full 0..32 tile.
     */
    private static float[] fullTile() {
        float[] uvs = new float[24];
        for (int face = 0; face < 6; face++) {
            uvs[face * 4 + 2] = 32;
            uvs[face * 4 + 3] = 32;
        }
        return uvs;
    }

    private ArcaneContainerModelData() {}
}
