package br.com.pritenix.client.machine.render.block;

/**
 * Placeholder for the energy battery's model art: a casing, three amethyst cells that light up with
 * the charge (cell_1_ first), and a cyan core, in model units (16 per block) with full-tile UVs
 * (0..32 per face). Face order is north, east, south, west, up, down.
 */
final class EnergyBatteryModelData {
    static final Material[] MATERIALS = {
        new Material("battery_casing", Layer.SOLID),
        new Material("battery_amethyst", Layer.SOLID),
        new Material("battery_amethyst_active", Layer.EMISSIVE),
        new Material("battery_arcane_cyan", Layer.EMISSIVE)
    };

    /**
     * Materials index MATERIALS: casing 0, cells 1, core 3; no cube here uses index 2. Cells are 3
     * units high at y 2, 6 and 10, with 1-unit gaps. Each origin is its cube's centre: for cell 1,
     * (4 + 12) / 2 = 8, (2 + 5) / 2 = 3.5 and (1.5 + 2) / 2 = 1.75.
     */
    static final Cube[] CUBES = {
        new Cube("casing", new float[]{2, 0, 2}, new float[]{14, 14, 14}, new float[]{8, 7, 8}, new float[]{0, 0, 0},
            new int[]{0, 0, 0, 0, 0, 0}, fullTile()),
        new Cube("cell_1_amethyst", new float[]{4, 2, 1.5F}, new float[]{12, 5, 2}, new float[]{8, 3.5F, 1.75F},
            new float[]{0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, fullTile()),
        new Cube("cell_2_amethyst", new float[]{4, 6, 1.5F}, new float[]{12, 9, 2}, new float[]{8, 7.5F, 1.75F},
            new float[]{0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, fullTile()),
        new Cube("cell_3_amethyst", new float[]{4, 10, 1.5F}, new float[]{12, 13, 2}, new float[]{8, 11.5F, 1.75F},
            new float[]{0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, fullTile()),
        new Cube("core", new float[]{6, 14, 6}, new float[]{10, 16, 10}, new float[]{8, 15, 8}, new float[]{0, 0, 0},
            new int[]{3, 3, 3, 3, 3, 3}, fullTile())
    };
    /**
     * A placed battery's casing comes from its block model; only the cells and the core are drawn
     * here.
     */
    static final Cube[] PLACED_SOLID_CUBES = {CUBES[1], CUBES[2], CUBES[3]};
    /**
     * The cells are listed in both layers; the core, sitting on the casing from 14 to 16, only in
     * the emissive one.
     */
    static final Cube[] PLACED_EMISSIVE_CUBES = {CUBES[1], CUBES[2], CUBES[3], CUBES[4]};

    enum Layer { SOLID, EMISSIVE }

    record Material(String name, Layer layer) {}

    record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, int[] materials,
                float[] uvs) {}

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

    private EnergyBatteryModelData() {}
}
