/*
 * Holds, as static constant tables, a block model made of 33 axis-aligned cuboids in 16-per-block
 * units, seven named materials each tagged solid or emissive, and the sizes of a texture atlas
 * layout. Each Cube refers to its materials by position in MATERIALS and carries six UV rectangles
 * derived from its own extents. Geometry, the material table and the UVs must therefore change
 * together. The emissive subset is listed a second time by position in CUBES, which ties that list
 * to the array order. Nothing is computed at run time beyond the integer sizes; other code reads
 * these arrays and constants.
 */
package br.com.pritenix.client.machine.render.block;

/**
 * Cuboid geometry, materials and per-cube UV stripes of the Universal Arcane
 * Connector block model, in model units (16 per block).
 */
final class UniversalArcaneConnectorModelData {
    /**
     * Sixty-four hexadecimal digits, the length of a SHA-256 digest written in hex; it is a
     * literal kept as an opaque constant and is not computed from the tables below.
     */
    static final String SOURCE_SHA256 =
        "fce86ad875c09fd746df28758a4fd8bce07a501efdac3ffb3eb192512ed007e7";
    /**
     * Model coordinates run from 0 to 16 across one block; back_contact reaches z = 16, and the
     * parts stack toward smaller z from there, down to core_gem starting at z = 12.
     */
    static final float UNITS_PER_BLOCK = 16f;
    /**
     * Every UV value in CUBES is a model coordinate times LOGICAL_TEXTURE_SIZE / UNITS_PER_BLOCK =
     * 32 / 16 = 2, so a full 0..16 span maps to 0..32 and no UV exceeds 32.
     */
    static final int LOGICAL_TEXTURE_SIZE = 32;
    /**
     * With 4 columns and 2 rows the atlas has 8 cells, one more than the seven entries in
     * MATERIALS.
     */
    static final int ATLAS_COLUMNS = 4;
    /**
     * Combined with ATLAS_CELL_SIZE, the atlas spans 4 × 80 = 320 across by 2 × 80 = 160 down.
     */
    static final int ATLAS_ROWS = 2;
    /**
     * A tile is twice the logical texture size, 32 × 2 = 64, so each logical UV unit covers two
     * tile units.
     */
    static final int TILE_SIZE = LOGICAL_TEXTURE_SIZE * 2;
    /**
     * The border is added on each side of a tile, so it counts twice in ATLAS_CELL_SIZE.
     */
    static final int ATLAS_GUTTER = 8;
    /**
     * 64 + 8 × 2 = 80; a tile sits centred in its cell with an 8-wide border all round.
     */
    static final int ATLAS_CELL_SIZE = TILE_SIZE + ATLAS_GUTTER * 2;

    /**
     * Cube.materials stores positions in this array, so reordering it changes every cube's faces.
     * Entries 0 to 4 are SOLID and entries 5 and 6 are EMISSIVE, and PLACED_EMISSIVE_CUBES depends
     * on that split.
     */
    static final Material[] MATERIALS = {
        new Material("connector_deepslate", Layer.SOLID),
        new Material("connector_polished_metal", Layer.SOLID),
        new Material("connector_resonant_stone", Layer.SOLID),
        new Material("connector_dark_metal", Layer.SOLID),
        new Material("connector_muted_copper", Layer.SOLID),
        new Material("connector_amethyst", Layer.EMISSIVE),
        new Material("connector_channel_cyan", Layer.EMISSIVE)
    };

    /**
     * Each entry gives a min corner, a max corner, and an origin that is exactly their midpoint.
     * For backing_plate, (4+12)/2 = 8 and (14.7+15.75)/2 = 15.225. Every cube has a zero rotation.
     * Array order matters, because PLACED_EMISSIVE_CUBES picks entries by position, so inserting
     * or moving a cube shifts those picks. Parts lying side by side are offset slightly in z: the
     * four frame pieces have front faces at 13.7, 13.69, 13.68 and 13.67, and the clamp pieces
     * step likewise from 13.15 down to 13.08. As a result, none of them share a face plane.
     */
    static final Cube[] CUBES = {
        new Cube("backing_plate", new float[]{4, 4, 14.7f},
            new float[]{12, 12, 15.75f}, new float[]{8, 8, 15.225f},
            new float[]{0, 0, 0}, new int[]{1, 0, 0, 0, 0, 0}, new float[]{
            8, 8, 24, 24, 29.4f, 8, 31.5f, 24,
            8, 8, 24, 24, 29.4f, 8, 31.5f, 24,
            8, 29.4f, 24, 31.5f, 8, 29.4f, 24, 31.5f }),
        new Cube("back_contact", new float[]{6.6f, 6.6f, 15.76f},
            new float[]{9.4f, 9.4f, 16}, new float[]{8, 8, 15.88f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            13.2f, 13.2f, 18.8f, 18.8f, 31.52f, 13.2f, 32, 18.8f,
            13.2f, 13.2f, 18.8f, 18.8f, 31.52f, 13.2f, 32, 18.8f,
            13.2f, 31.52f, 18.8f, 32, 13.2f, 31.52f, 18.8f, 32 }),
        new Cube("inner_plate", new float[]{4.3f, 4.3f, 14.25f},
            new float[]{11.7f, 11.7f, 14.69f}, new float[]{8, 8, 14.47f},
            new float[]{0, 0, 0}, new int[]{1, 1, 1, 1, 1, 1}, new float[]{
            8.6f, 8.6f, 23.4f, 23.4f, 28.5f, 8.6f, 29.38f, 23.4f,
            8.6f, 8.6f, 23.4f, 23.4f, 28.5f, 8.6f, 29.38f, 23.4f,
            8.6f, 28.5f, 23.4f, 29.38f, 8.6f, 28.5f, 23.4f, 29.38f }),
        new Cube("front_field", new float[]{4.6f, 4.6f, 13.95f},
            new float[]{11.4f, 11.4f, 14.24f}, new float[]{8, 8, 14.095f},
            new float[]{0, 0, 0}, new int[]{2, 2, 2, 2, 2, 2}, new float[]{
            9.2f, 9.2f, 22.8f, 22.8f, 27.9f, 9.2f, 28.48f, 22.8f,
            9.2f, 9.2f, 22.8f, 22.8f, 27.9f, 9.2f, 28.48f, 22.8f,
            9.2f, 27.9f, 22.8f, 28.48f, 9.2f, 27.9f, 22.8f, 28.48f }),
        new Cube("frame_top", new float[]{4.35f, 11.2f, 13.7f},
            new float[]{11.65f, 11.65f, 13.94f}, new float[]{8, 11.425f, 13.82f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            8.7f, 8.7f, 23.3f, 9.6f, 27.4f, 8.7f, 27.88f, 9.6f,
            8.7f, 8.7f, 23.3f, 9.6f, 27.4f, 8.7f, 27.88f, 9.6f,
            8.7f, 27.4f, 23.3f, 27.88f, 8.7f, 27.4f, 23.3f, 27.88f }),
        new Cube("frame_bottom", new float[]{4.35f, 4.35f, 13.69f},
            new float[]{11.65f, 4.8f, 13.93f}, new float[]{8, 4.575f, 13.81f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            8.7f, 22.4f, 23.3f, 23.3f, 27.38f, 22.4f, 27.86f, 23.3f,
            8.7f, 22.4f, 23.3f, 23.3f, 27.38f, 22.4f, 27.86f, 23.3f,
            8.7f, 27.38f, 23.3f, 27.86f, 8.7f, 27.38f, 23.3f, 27.86f }),
        new Cube("frame_left", new float[]{4.35f, 4.81f, 13.68f},
            new float[]{4.8f, 11.19f, 13.92f}, new float[]{4.575f, 8, 13.8f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            8.7f, 9.62f, 9.6f, 22.38f, 27.36f, 9.62f, 27.84f, 22.38f,
            8.7f, 9.62f, 9.6f, 22.38f, 27.36f, 9.62f, 27.84f, 22.38f,
            8.7f, 27.36f, 9.6f, 27.84f, 8.7f, 27.36f, 9.6f, 27.84f }),
        new Cube("frame_right", new float[]{11.2f, 4.81f, 13.67f},
            new float[]{11.65f, 11.19f, 13.91f}, new float[]{11.425f, 8, 13.79f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            22.4f, 9.62f, 23.3f, 22.38f, 27.34f, 9.62f, 27.82f, 22.38f,
            22.4f, 9.62f, 23.3f, 22.38f, 27.34f, 9.62f, 27.82f, 22.38f,
            22.4f, 27.34f, 23.3f, 27.82f, 22.4f, 27.34f, 23.3f, 27.82f }),
        new Cube("clamp_top_left_horizontal", new float[]{4.45f, 10.65f, 13.15f},
            new float[]{5.95f, 11.45f, 13.67f}, new float[]{5.2f, 11.05f, 13.41f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            8.9f, 9.1f, 11.9f, 10.7f, 26.3f, 9.1f, 27.34f, 10.7f,
            8.9f, 9.1f, 11.9f, 10.7f, 26.3f, 9.1f, 27.34f, 10.7f,
            8.9f, 26.3f, 11.9f, 27.34f, 8.9f, 26.3f, 11.9f, 27.34f }),
        new Cube("clamp_top_left_vertical", new float[]{4.45f, 9.9f, 13.14f},
            new float[]{5.25f, 10.64f, 13.66f}, new float[]{4.85f, 10.27f, 13.4f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            8.9f, 10.72f, 10.5f, 12.2f, 26.28f, 10.72f, 27.32f, 12.2f,
            8.9f, 10.72f, 10.5f, 12.2f, 26.28f, 10.72f, 27.32f, 12.2f,
            8.9f, 26.28f, 10.5f, 27.32f, 8.9f, 26.28f, 10.5f, 27.32f }),
        new Cube("clamp_top_right_horizontal", new float[]{10.05f, 10.65f, 13.13f},
            new float[]{11.55f, 11.45f, 13.65f}, new float[]{10.8f, 11.05f, 13.39f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            20.1f, 9.1f, 23.1f, 10.7f, 26.26f, 9.1f, 27.3f, 10.7f,
            20.1f, 9.1f, 23.1f, 10.7f, 26.26f, 9.1f, 27.3f, 10.7f,
            20.1f, 26.26f, 23.1f, 27.3f, 20.1f, 26.26f, 23.1f, 27.3f }),
        new Cube("clamp_top_right_vertical", new float[]{10.75f, 9.9f, 13.12f},
            new float[]{11.55f, 10.64f, 13.64f}, new float[]{11.15f, 10.27f, 13.38f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            21.5f, 10.72f, 23.1f, 12.2f, 26.24f, 10.72f, 27.28f, 12.2f,
            21.5f, 10.72f, 23.1f, 12.2f, 26.24f, 10.72f, 27.28f, 12.2f,
            21.5f, 26.24f, 23.1f, 27.28f, 21.5f, 26.24f, 23.1f, 27.28f }),
        new Cube("clamp_bottom_left_horizontal", new float[]{4.45f, 4.55f, 13.11f},
            new float[]{5.95f, 5.35f, 13.63f}, new float[]{5.2f, 4.95f, 13.37f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            8.9f, 21.3f, 11.9f, 22.9f, 26.22f, 21.3f, 27.26f, 22.9f,
            8.9f, 21.3f, 11.9f, 22.9f, 26.22f, 21.3f, 27.26f, 22.9f,
            8.9f, 26.22f, 11.9f, 27.26f, 8.9f, 26.22f, 11.9f, 27.26f }),
        new Cube("clamp_bottom_left_vertical", new float[]{4.45f, 5.36f, 13.1f},
            new float[]{5.25f, 6.1f, 13.62f}, new float[]{4.85f, 5.73f, 13.36f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            8.9f, 19.8f, 10.5f, 21.28f, 26.2f, 19.8f, 27.24f, 21.28f,
            8.9f, 19.8f, 10.5f, 21.28f, 26.2f, 19.8f, 27.24f, 21.28f,
            8.9f, 26.2f, 10.5f, 27.24f, 8.9f, 26.2f, 10.5f, 27.24f }),
        new Cube("clamp_bottom_right_horizontal", new float[]{10.05f, 4.55f, 13.09f},
            new float[]{11.55f, 5.35f, 13.61f}, new float[]{10.8f, 4.95f, 13.35f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            20.1f, 21.3f, 23.1f, 22.9f, 26.18f, 21.3f, 27.22f, 22.9f,
            20.1f, 21.3f, 23.1f, 22.9f, 26.18f, 21.3f, 27.22f, 22.9f,
            20.1f, 26.18f, 23.1f, 27.22f, 20.1f, 26.18f, 23.1f, 27.22f }),
        new Cube("clamp_bottom_right_vertical", new float[]{10.75f, 5.36f, 13.08f},
            new float[]{11.55f, 6.1f, 13.6f}, new float[]{11.15f, 5.73f, 13.34f},
            new float[]{0, 0, 0}, new int[]{4, 4, 4, 4, 4, 4}, new float[]{
            21.5f, 19.8f, 23.1f, 21.28f, 26.16f, 19.8f, 27.2f, 21.28f,
            21.5f, 19.8f, 23.1f, 21.28f, 26.16f, 19.8f, 27.2f, 21.28f,
            21.5f, 26.16f, 23.1f, 27.2f, 21.5f, 26.16f, 23.1f, 27.2f }),
        new Cube("core_outer_frame", new float[]{5.45f, 5.45f, 13.35f},
            new float[]{10.55f, 10.55f, 13.67f}, new float[]{8, 8, 13.51f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            10.9f, 10.9f, 21.1f, 21.1f, 26.7f, 10.9f, 27.34f, 21.1f,
            10.9f, 10.9f, 21.1f, 21.1f, 26.7f, 10.9f, 27.34f, 21.1f,
            10.9f, 26.7f, 21.1f, 27.34f, 10.9f, 26.7f, 21.1f, 27.34f }),
        new Cube("core_resonance_bed", new float[]{5.8f, 5.8f, 13},
            new float[]{10.2f, 10.2f, 13.34f}, new float[]{8, 8, 13.17f},
            new float[]{0, 0, 0}, new int[]{5, 5, 5, 5, 5, 5}, new float[]{
            11.6f, 11.6f, 20.4f, 20.4f, 26, 11.6f, 26.68f, 20.4f,
            11.6f, 11.6f, 20.4f, 20.4f, 26, 11.6f, 26.68f, 20.4f,
            11.6f, 26, 20.4f, 26.68f, 11.6f, 26, 20.4f, 26.68f }),
        new Cube("core_inner_frame", new float[]{6.15f, 6.15f, 12.7f},
            new float[]{9.85f, 9.85f, 12.99f}, new float[]{8, 8, 12.845f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            12.3f, 12.3f, 19.7f, 19.7f, 25.4f, 12.3f, 25.98f, 19.7f,
            12.3f, 12.3f, 19.7f, 19.7f, 25.4f, 12.3f, 25.98f, 19.7f,
            12.3f, 25.4f, 19.7f, 25.98f, 12.3f, 25.4f, 19.7f, 25.98f }),
        new Cube("core_crystal_bed", new float[]{6.5f, 6.5f, 12.35f},
            new float[]{9.5f, 9.5f, 12.69f}, new float[]{8, 8, 12.52f},
            new float[]{0, 0, 0}, new int[]{5, 5, 5, 5, 5, 5}, new float[]{
            13, 13, 19, 19, 24.7f, 13, 25.38f, 19,
            13, 13, 19, 19, 24.7f, 13, 25.38f, 19,
            13, 24.7f, 19, 25.38f, 13, 24.7f, 19, 25.38f }),
        new Cube("core_gem", new float[]{7.05f, 7.05f, 12},
            new float[]{8.95f, 8.95f, 12.34f}, new float[]{8, 8, 12.17f},
            new float[]{0, 0, 0}, new int[]{5, 5, 5, 5, 5, 5}, new float[]{
            14.1f, 14.1f, 17.9f, 17.9f, 24, 14.1f, 24.68f, 17.9f,
            14.1f, 14.1f, 17.9f, 17.9f, 24, 14.1f, 24.68f, 17.9f,
            14.1f, 24, 17.9f, 24.68f, 14.1f, 24, 17.9f, 24.68f }),
        new Cube("channel_left", new float[]{4.95f, 7.7f, 13.05f},
            new float[]{5.44f, 8.3f, 13.25f}, new float[]{5.195f, 8, 13.15f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            9.9f, 15.4f, 10.88f, 16.6f, 26.1f, 15.4f, 26.5f, 16.6f,
            9.9f, 15.4f, 10.88f, 16.6f, 26.1f, 15.4f, 26.5f, 16.6f,
            9.9f, 26.1f, 10.88f, 26.5f, 9.9f, 26.1f, 10.88f, 26.5f }),
        new Cube("channel_right", new float[]{10.56f, 7.7f, 13.04f},
            new float[]{11.05f, 8.3f, 13.24f}, new float[]{10.805f, 8, 13.14f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            21.12f, 15.4f, 22.1f, 16.6f, 26.08f, 15.4f, 26.48f, 16.6f,
            21.12f, 15.4f, 22.1f, 16.6f, 26.08f, 15.4f, 26.48f, 16.6f,
            21.12f, 26.08f, 22.1f, 26.48f, 21.12f, 26.08f, 22.1f, 26.48f }),
        new Cube("channel_bottom", new float[]{7.7f, 4.95f, 13.03f},
            new float[]{8.3f, 5.44f, 13.23f}, new float[]{8, 5.195f, 13.13f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            15.4f, 21.12f, 16.6f, 22.1f, 26.06f, 21.12f, 26.46f, 22.1f,
            15.4f, 21.12f, 16.6f, 22.1f, 26.06f, 21.12f, 26.46f, 22.1f,
            15.4f, 26.06f, 16.6f, 26.46f, 15.4f, 26.06f, 16.6f, 26.46f }),
        new Cube("channel_top", new float[]{7.7f, 10.56f, 13.02f},
            new float[]{8.3f, 11.05f, 13.22f}, new float[]{8, 10.805f, 13.12f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            15.4f, 9.9f, 16.6f, 10.88f, 26.04f, 9.9f, 26.44f, 10.88f,
            15.4f, 9.9f, 16.6f, 10.88f, 26.04f, 9.9f, 26.44f, 10.88f,
            15.4f, 26.04f, 16.6f, 26.44f, 15.4f, 26.04f, 16.6f, 26.44f }),
        new Cube("coupling_left", new float[]{4.75f, 7.5f, 12.85f},
            new float[]{5.05f, 8.5f, 13.04f}, new float[]{4.9f, 8, 12.945f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            9.5f, 15, 10.1f, 17, 25.7f, 15, 26.08f, 17,
            9.5f, 15, 10.1f, 17, 25.7f, 15, 26.08f, 17,
            9.5f, 25.7f, 10.1f, 26.08f, 9.5f, 25.7f, 10.1f, 26.08f }),
        new Cube("coupling_right", new float[]{10.95f, 7.5f, 12.84f},
            new float[]{11.25f, 8.5f, 13.03f}, new float[]{11.1f, 8, 12.935f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            21.9f, 15, 22.5f, 17, 25.68f, 15, 26.06f, 17,
            21.9f, 15, 22.5f, 17, 25.68f, 15, 26.06f, 17,
            21.9f, 25.68f, 22.5f, 26.06f, 21.9f, 25.68f, 22.5f, 26.06f }),
        new Cube("coupling_bottom", new float[]{7.5f, 4.75f, 12.83f},
            new float[]{8.5f, 5.05f, 13.02f}, new float[]{8, 4.9f, 12.925f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            15, 21.9f, 17, 22.5f, 25.66f, 21.9f, 26.04f, 22.5f,
            15, 21.9f, 17, 22.5f, 25.66f, 21.9f, 26.04f, 22.5f,
            15, 25.66f, 17, 26.04f, 15, 25.66f, 17, 26.04f }),
        new Cube("coupling_top", new float[]{7.5f, 10.95f, 12.82f},
            new float[]{8.5f, 11.25f, 13.01f}, new float[]{8, 11.1f, 12.915f},
            new float[]{0, 0, 0}, new int[]{3, 3, 3, 3, 3, 3}, new float[]{
            15, 9.5f, 17, 10.1f, 25.64f, 9.5f, 26.02f, 10.1f,
            15, 9.5f, 17, 10.1f, 25.64f, 9.5f, 26.02f, 10.1f,
            15, 25.64f, 17, 26.02f, 15, 25.64f, 17, 26.02f }),
        new Cube("signal_left", new float[]{4.78f, 7.75f, 12.7f},
            new float[]{5.02f, 8.25f, 12.84f}, new float[]{4.9f, 8, 12.77f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            9.56f, 15.5f, 10.04f, 16.5f, 25.4f, 15.5f, 25.68f, 16.5f,
            9.56f, 15.5f, 10.04f, 16.5f, 25.4f, 15.5f, 25.68f, 16.5f,
            9.56f, 25.4f, 10.04f, 25.68f, 9.56f, 25.4f, 10.04f, 25.68f }),
        new Cube("signal_right", new float[]{10.98f, 7.75f, 12.69f},
            new float[]{11.22f, 8.25f, 12.83f}, new float[]{11.1f, 8, 12.76f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            21.96f, 15.5f, 22.44f, 16.5f, 25.38f, 15.5f, 25.66f, 16.5f,
            21.96f, 15.5f, 22.44f, 16.5f, 25.38f, 15.5f, 25.66f, 16.5f,
            21.96f, 25.38f, 22.44f, 25.66f, 21.96f, 25.38f, 22.44f, 25.66f }),
        new Cube("signal_bottom", new float[]{7.75f, 4.78f, 12.68f},
            new float[]{8.25f, 5.02f, 12.82f}, new float[]{8, 4.9f, 12.75f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            15.5f, 21.96f, 16.5f, 22.44f, 25.36f, 21.96f, 25.64f, 22.44f,
            15.5f, 21.96f, 16.5f, 22.44f, 25.36f, 21.96f, 25.64f, 22.44f,
            15.5f, 25.36f, 16.5f, 25.64f, 15.5f, 25.36f, 16.5f, 25.64f }),
        new Cube("signal_top", new float[]{7.75f, 10.98f, 12.67f},
            new float[]{8.25f, 11.22f, 12.81f}, new float[]{8, 11.1f, 12.74f},
            new float[]{0, 0, 0}, new int[]{6, 6, 6, 6, 6, 6}, new float[]{
            15.5f, 9.56f, 16.5f, 10.04f, 25.34f, 9.56f, 25.62f, 10.04f,
            15.5f, 9.56f, 16.5f, 10.04f, 25.34f, 9.56f, 25.62f, 10.04f,
            15.5f, 25.34f, 16.5f, 25.62f, 15.5f, 25.34f, 16.5f, 25.62f })
    };

    // The cubes textured with emissive materials.
    static final Cube[] PLACED_EMISSIVE_CUBES = {
        CUBES[17], CUBES[19], CUBES[20], CUBES[21],
        CUBES[22], CUBES[23], CUBES[24], CUBES[29],
        CUBES[30], CUBES[31], CUBES[32]
    };

    /**
     * Layer splits MATERIALS into SOLID (positions 0 to 4) and EMISSIVE (5 and 6). The 11 cubes
     * whose face indices include 5 or 6 are exactly those at CUBES positions 17, 19 to 24 and 29
     * to 32, which is the set PLACED_EMISSIVE_CUBES lists. A cube whose material moves between
     * layers has to be added to or removed from that list by hand.
     */
    enum Layer { SOLID, EMISSIVE }

    /**
     * Pairs a name with its Layer. Faces point to a material through its position in MATERIALS,
     * not through this name, so renaming an entry does not change which faces use it.
     */
    record Material(String name, Layer layer) {}

    /**
     * from and to are the min and max corners as {x, y, z}, and materials holds six MATERIALS
     * positions, one per face of the cuboid. uvs holds six rectangles of four floats {u1, v1, u2,
     * v2}: rectangles 0 and 2 span x by flipped y, 1 and 3 span z by flipped y, and 4 and 5 span x
     * by z. Here u = 2x or 2z, and v = 2(16 − y) or 2z. For frame_top, x 4.35..11.65 gives u
     * 8.7..23.3, while y 11.65 and 11.2 give v 8.7 and 9.6. Record equality compares these arrays
     * by reference.
     */
    record Cube(String name, float[] from, float[] to,
                float[] origin, float[] rotation,
                int[] materials, float[] uvs) {}

    /**
     * All members are static, so the private constructor keeps the class from being instantiated
     * anywhere else.
     */
    private UniversalArcaneConnectorModelData() {}
}
