package br.com.pritenix.client.machine.render.block;

/**
 * Placeholder for the crusher's model art: a plain frame, the two rollers and a glowing strip, in
 * model units (16 per block) with full-tile UVs (0..32 per face). Face order is north, east,
 * south, west, up, down.
 */
final class CrusherModelData {
    static final Material[] MATERIALS = {
        new Material("crusher_frame", Layer.SOLID),
        new Material("crusher_roller", Layer.SOLID),
        new Material("crusher_glow", Layer.EMISSIVE)
    };

    /**
     * The rollers turn about their own axis, which runs along X through these points.
     */
    static final float[] FRONT_ROLLER_PIVOT = {8, 10, 5};
    /**
     * Each pivot is the centre of its roller cube in Y and Z: (8 + 12) / 2 = 10, and (3 + 7) / 2 =
     * 5 or (9 + 13) / 2 = 11.
     */
    static final float[] REAR_ROLLER_PIVOT = {8, 10, 11};

    /**
     * Materials index MATERIALS: 0 frame, 1 roller, 2 glow. The PLACED_* arrays pick cubes by
     * position here, so reordering this array changes what they draw. The glow strip's first face
     * offset moves its north face 0.01 outward.
     */
    static final Cube[] CUBES = {
        new Cube(new float[]{1, 0, 1}, new float[]{15, 8, 15}, new float[]{8, 4, 8}, new float[]{0, 0, 0},
            new int[]{0, 0, 0, 0, 0, 0}, fullTile(), new float[6], Part.STATIC),
        new Cube(new float[]{3, 8, 3}, new float[]{13, 12, 7}, FRONT_ROLLER_PIVOT, new float[]{0, 0, 0},
            new int[]{1, 1, 1, 1, 1, 1}, fullTile(), new float[6], Part.FRONT_ROLLER),
        new Cube(new float[]{3, 8, 9}, new float[]{13, 12, 13}, REAR_ROLLER_PIVOT, new float[]{0, 0, 0},
            new int[]{1, 1, 1, 1, 1, 1}, fullTile(), new float[6], Part.REAR_ROLLER),
        new Cube(new float[]{2, 5, 0.9F}, new float[]{14, 6, 1}, new float[]{8, 5.5F, 0.95F}, new float[]{0, 0, 0},
            new int[]{2, 2, 2, 2, 2, 2}, fullTile(), new float[]{0.01F, 0, 0, 0, 0, 0}, Part.STATIC)
    };
    /**
     * The frame and both rollers draw in the solid layer; the glow strip alone draws emissive.
     */
    static final Cube[] PLACED_SOLID_CUBES = {CUBES[0], CUBES[1], CUBES[2]};
    static final Cube[] PLACED_EMISSIVE_CUBES = {CUBES[3]};

    enum Layer { SOLID, EMISSIVE }

    enum Part { STATIC, FRONT_ROLLER, REAR_ROLLER }

    record Material(String name, Layer layer) {}

    /**
     * faceOffsets push each face outward along its normal, in model units.
     */
    record Cube(float[] from, float[] to, float[] origin, float[] rotation, int[] materials, float[] uvs,
                float[] faceOffsets, Part part) {}

    /**
     * Four floats per face. Indices 2 and 3 are set to 32, so each face spans the full 0..32 tile.
     */
    private static float[] fullTile() {
        float[] uvs = new float[24];
        for (int face = 0; face < 6; face++) {
            uvs[face * 4 + 2] = 32;
            uvs[face * 4 + 3] = 32;
        }
        return uvs;
    }

    private CrusherModelData() {}
}
