/*
 * Stores the geometry of the terminal's glowing parts as two constant tables: a list of materials
 * and a list of cuboids, each cuboid tied to one material by its array index. Positions are in
 * sixteenths of a block and texture coordinates are in a 32-texel space. The renderer divides them
 * by UNITS_PER_BLOCK and LOGICAL_TEXTURE_SIZE to get block units and 0..1 texture units. The cubes
 * only use material indices 6 and 7, so the six earlier entries are never drawn, but their
 * position in the array fixes those two indices. No logic lives here; the arrays are read each
 * time the renderer draws.
 */
package br.com.pritenix.client.machine.render.block;

final class ArcaneStorageTerminalModelData {
    static final String SOURCE_SHA256 = "db1ab9df3785f74f22e56a7a33342834b83efd47d43909ceb2708f42a9cce4ad";
    /**
     * Model units per block edge. The renderer divides pivot origins by this and also passes it to
     * the face emitter, so a pivot at 8.0 becomes 0.5 of a block and the crafting-cell pivot z of
     * 13.0 becomes 0.8125.
     */
    static final float UNITS_PER_BLOCK = 16.0F;
    /**
     * Width of the texture space used by Cube.uvs. The renderer divides each uv by it, so 32.0
     * maps to 1.0 and a channel u of 3.74 maps to 0.116875. Changing it rescales every uv in
     * EMISSIVE_CUBES.
     */
    static final int LOGICAL_TEXTURE_SIZE = 32;

    /**
     * The array position is the material number stored in Cube.material, and the renderer finds
     * "terminal_amethyst" (index 6) and "terminal_channel_cyan" (index 7) by name. Inserting or
     * reordering entries moves those indices, so the cube material numbers must be changed to
     * match. The second field becomes the last path segment of the texture id.
     */
    static final Material[] MATERIALS = {
            new Material("terminal_deepslate", "terminal_deepslate"),
            new Material("terminal_polished_deepslate", "terminal_polished_deepslate"),
            new Material("terminal_resonant_stone", "terminal_resonant_stone"),
            new Material("terminal_dark_metal", "terminal_dark_metal"),
            new Material("terminal_recess", "terminal_recess"),
            new Material("terminal_muted_copper", "terminal_muted_copper"),
            new Material("terminal_amethyst", "terminal_amethyst"),
            new Material("terminal_channel_cyan", "terminal_channel_cyan")
    };

    /**
     * Each cube holds from and to corners, a pivot, rotation degrees about X, Y and Z, a material
     * index, and 24 uv floats, which are four (u0, v0, u1, v1) values for each of six faces. The
     * lens and crafting cells map each face across the whole 0..32 texture. The other cubes take
     * uvs from their position at two texels per unit, with v measured down from the top. For
     * example, channel_segment_left_0 has x from 1.87 to 2.23, giving u 3.74 to 4.46, and y from
     * 3.9 to 4.95, giving v (16-4.95)*2=22.1 to (16-3.9)*2=24.2.
     */
    static final Cube[] EMISSIVE_CUBES = {
            new Cube("index_lens_outer", new float[]{5.85F, 4.18F, 0.05F}, new float[]{10.15F, 8.15F, 0.3F}, new float[]{8.0F, 6.165F, 0.175F}, new float[]{0.0F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("index_lens_inner", new float[]{6.45F, 4.73F, 0.025F}, new float[]{9.55F, 7.6F, 0.1F}, new float[]{8.0F, 6.165F, 0.0625F}, new float[]{0.0F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("index_lens_core", new float[]{7.18F, 5.4F, 0.0F}, new float[]{8.82F, 6.92F, 0.045F}, new float[]{8.0F, 6.16F, 0.0225F}, new float[]{0.0F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("channel_segment_left_0", new float[]{1.87F, 3.9F, 0.02F}, new float[]{2.23F, 4.95F, 0.12F}, new float[]{2.05F, 4.425F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{3.74F, 22.1F, 4.46F, 24.2F, 0.04F, 22.1F, 0.24F, 24.2F, 3.74F, 22.1F, 4.46F, 24.2F, 0.04F, 22.1F, 0.24F, 24.2F, 3.74F, 0.04F, 4.46F, 0.24F, 3.74F, 0.04F, 4.46F, 0.24F}),
            new Cube("channel_segment_left_1", new float[]{1.87F, 5.45F, 0.02F}, new float[]{2.23F, 6.5F, 0.12F}, new float[]{2.05F, 5.975F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{3.74F, 19.0F, 4.46F, 21.1F, 0.04F, 19.0F, 0.24F, 21.1F, 3.74F, 19.0F, 4.46F, 21.1F, 0.04F, 19.0F, 0.24F, 21.1F, 3.74F, 0.04F, 4.46F, 0.24F, 3.74F, 0.04F, 4.46F, 0.24F}),
            new Cube("channel_segment_left_2", new float[]{1.87F, 7.0F, 0.02F}, new float[]{2.23F, 8.05F, 0.12F}, new float[]{2.05F, 7.525F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{3.74F, 15.9F, 4.46F, 18.0F, 0.04F, 15.9F, 0.24F, 18.0F, 3.74F, 15.9F, 4.46F, 18.0F, 0.04F, 15.9F, 0.24F, 18.0F, 3.74F, 0.04F, 4.46F, 0.24F, 3.74F, 0.04F, 4.46F, 0.24F}),
            new Cube("channel_segment_right_0", new float[]{13.77F, 3.9F, 0.02F}, new float[]{14.13F, 4.95F, 0.12F}, new float[]{13.95F, 4.425F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{27.54F, 22.1F, 28.26F, 24.2F, 0.04F, 22.1F, 0.24F, 24.2F, 27.54F, 22.1F, 28.26F, 24.2F, 0.04F, 22.1F, 0.24F, 24.2F, 27.54F, 0.04F, 28.26F, 0.24F, 27.54F, 0.04F, 28.26F, 0.24F}),
            new Cube("channel_segment_right_1", new float[]{13.77F, 5.45F, 0.02F}, new float[]{14.13F, 6.5F, 0.12F}, new float[]{13.95F, 5.975F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{27.54F, 19.0F, 28.26F, 21.1F, 0.04F, 19.0F, 0.24F, 21.1F, 27.54F, 19.0F, 28.26F, 21.1F, 0.04F, 19.0F, 0.24F, 21.1F, 27.54F, 0.04F, 28.26F, 0.24F, 27.54F, 0.04F, 28.26F, 0.24F}),
            new Cube("channel_segment_right_2", new float[]{13.77F, 7.0F, 0.02F}, new float[]{14.13F, 8.05F, 0.12F}, new float[]{13.95F, 7.525F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{27.54F, 15.9F, 28.26F, 18.0F, 0.04F, 15.9F, 0.24F, 18.0F, 27.54F, 15.9F, 28.26F, 18.0F, 0.04F, 15.9F, 0.24F, 18.0F, 27.54F, 0.04F, 28.26F, 0.24F, 27.54F, 0.04F, 28.26F, 0.24F}),
            new Cube("base_channel", new float[]{5.15F, 1.68F, 0.02F}, new float[]{10.85F, 2.02F, 0.12F}, new float[]{8.0F, 1.85F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{10.3F, 27.96F, 21.7F, 28.64F, 0.04F, 27.96F, 0.24F, 28.64F, 10.3F, 27.96F, 21.7F, 28.64F, 0.04F, 27.96F, 0.24F, 28.64F, 10.3F, 0.04F, 21.7F, 0.24F, 10.3F, 0.04F, 21.7F, 0.24F}),
            new Cube("status_light", new float[]{7.55F, 9.48F, 0.02F}, new float[]{8.45F, 9.88F, 0.12F}, new float[]{8.0F, 9.68F, 0.07F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{15.1F, 12.24F, 16.9F, 13.04F, 0.04F, 12.24F, 0.24F, 13.04F, 15.1F, 12.24F, 16.9F, 13.04F, 0.04F, 12.24F, 0.24F, 13.04F, 15.1F, 0.04F, 16.9F, 0.24F, 15.1F, 0.04F, 16.9F, 0.24F}),
            new Cube("side_seal_signal_west", new float[]{0.0F, 5.65F, 8.95F}, new float[]{0.08F, 8.85F, 11.05F}, new float[]{0.04F, 7.25F, 10.0F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{0.0F, 14.3F, 0.16F, 20.7F, 17.9F, 14.3F, 22.1F, 20.7F, 0.0F, 14.3F, 0.16F, 20.7F, 17.9F, 14.3F, 22.1F, 20.7F, 0.0F, 17.9F, 0.16F, 22.1F, 0.0F, 17.9F, 0.16F, 22.1F}),
            new Cube("side_seal_signal_east", new float[]{15.92F, 5.65F, 8.95F}, new float[]{16.0F, 8.85F, 11.05F}, new float[]{15.96F, 7.25F, 10.0F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{31.84F, 14.3F, 32.0F, 20.7F, 17.9F, 14.3F, 22.1F, 20.7F, 31.84F, 14.3F, 32.0F, 20.7F, 17.9F, 14.3F, 22.1F, 20.7F, 31.84F, 17.9F, 32.0F, 22.1F, 31.84F, 17.9F, 32.0F, 22.1F}),
            new Cube("crafting_cell_0_0", new float[]{2.35F, 14.02F, 2.85F}, new float[]{5.65F, 14.16F, 5.55F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_0_1", new float[]{6.35F, 14.02F, 2.85F}, new float[]{9.65F, 14.16F, 5.55F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_0_2", new float[]{10.35F, 14.02F, 2.85F}, new float[]{13.65F, 14.16F, 5.55F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_1_0", new float[]{2.35F, 14.02F, 6.0F}, new float[]{5.65F, 14.16F, 8.7F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_1_1", new float[]{6.35F, 14.02F, 6.0F}, new float[]{9.65F, 14.16F, 8.7F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_1_2", new float[]{10.35F, 14.02F, 6.0F}, new float[]{13.65F, 14.16F, 8.7F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_2_0", new float[]{2.35F, 14.02F, 9.15F}, new float[]{5.65F, 14.16F, 11.85F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_2_1", new float[]{6.35F, 14.02F, 9.15F}, new float[]{9.65F, 14.16F, 11.85F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("crafting_cell_2_2", new float[]{10.35F, 14.02F, 9.15F}, new float[]{13.65F, 14.16F, 11.85F}, new float[]{8.0F, 13.8F, 13.0F}, new float[]{-22.5F, 0.0F, 0.0F}, 6, new float[]{0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F, 0.0F, 0.0F, 32.0F, 32.0F}),
            new Cube("rear_status_channel", new float[]{6.25F, 14.45F, 15.96F}, new float[]{9.75F, 14.8F, 16.0F}, new float[]{8.0F, 14.625F, 15.98F}, new float[]{0.0F, 0.0F, 0.0F}, 7, new float[]{12.5F, 2.4F, 19.5F, 3.1F, 31.92F, 2.4F, 32.0F, 3.1F, 12.5F, 2.4F, 19.5F, 3.1F, 31.92F, 2.4F, 32.0F, 3.1F, 12.5F, 31.92F, 19.5F, 32.0F, 12.5F, 31.92F, 19.5F, 32.0F})
    };

    /**
     * name is the lookup key used by the renderer; texture is joined to the terminal's block
     * texture folder to form the sprite id.
     */
    record Material(String name, String texture) {
    }

    /**
     * from and to are opposite corners in model units, and rotation is in degrees applied in X, Y,
     * Z order around origin. origin is only used when some rotation component is nonzero, so for
     * the unrotated cubes it has no effect even though it holds their centre. The accessors return
     * the array objects themselves, so writing through them would change the shared model for
     * every later draw.
     */
    record Cube(String name, float[] from, float[] to, float[] origin, float[] rotation, int material,
                float[] uvs) {
    }

    /**
     * Only a holder for constants, so it is never instantiated.
     */
    private ArcaneStorageTerminalModelData() {
    }
}
