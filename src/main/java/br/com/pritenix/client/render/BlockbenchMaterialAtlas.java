package br.com.pritenix.client.render;

/**
 * Lets flat-coloured geometry sample a Blockbench material atlas: each palette colour is bound to
 * a square tile of the atlas, either a painted tile drawn as it is or a neutral tile tinted with
 * the colour. A colour off the palette (a face shaded darker or lighter) uses the nearest palette
 * colour's tile and keeps its shading in the tint.
 */
public final class BlockbenchMaterialAtlas {
    private final int columns;
    private final int rows;
    private final int tileSize;
    private final Material[] materials;

    /**
     * There must be at least one material, because nearest starts from materials[0]. Each tile
     * index must be below columns times rows.
     */
    public BlockbenchMaterialAtlas(int columns, int rows, int tileSize, Material... materials) {
        this.columns = columns;
        this.rows = rows;
        this.tileSize = tileSize;
        this.materials = materials;
    }

    public static Material texture(int color, int tile) {
        return new Material(color, tile, false);
    }

    public static Material tinted(int color, int tile) {
        return new Material(color, tile, true);
    }

    /**
     * u and v run from 0 to 1 across the face; they land inside the tile, half a pixel in from its
     * edges so neighbouring tiles do not bleed in.
     */
    public Sample sample(int color, float u, float v) {
        Material material = nearest(color);
        // Tiles are numbered row by row. With 8 columns, tile 11 is column 3, row 1.
        int tileX = material.tile() % this.columns;
        int tileY = material.tile() / this.columns;
        float inner = this.tileSize - 1.0F;
        // With tileSize 16 and 8 columns, u 0 maps to (tileX*16 + 0.5)/128 and u 1 maps to
        // (tileX*16 + 15.5)/128.
        float atlasU = (tileX * this.tileSize + 0.5F + clamp(u) * inner) / (this.columns * this.tileSize);
        float atlasV = (tileY * this.tileSize + 0.5F + clamp(v) * inner) / (this.rows * this.tileSize);
        int tint = material.tinted() ? color : shading(color, material.color());
        return new Sample(atlasU, atlasV, tint);
    }

    /**
     * This uses squared distance over red, green and blue, ignoring alpha. On a tie the earlier
     * material wins.
     */
    private Material nearest(int color) {
        Material nearest = this.materials[0];
        int best = Integer.MAX_VALUE;
        for (Material material : this.materials) {
            int distance = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int difference = (color >> shift & 0xFF) - (material.color() >> shift & 0xFF);
                distance += difference * difference;
            }
            if (distance < best) {
                best = distance;
                nearest = material;
            }
        }
        return nearest;
    }

    /**
     * White scaled by how far each channel of the colour is from the palette colour, so a painted
     * tile darkens or brightens as the face was shaded; the alpha is the colour's.
     */
    private static int shading(int color, int paletteColor) {
        int tint = color & 0xFF000000;
        for (int shift = 0; shift <= 16; shift += 8) {
            // The minimum of 1 avoids dividing by zero when a palette channel is 0.
            int base = Math.max(1, paletteColor >> shift & 0xFF);
            // A channel at 100 against a palette value of 200 gives 127. A brighter channel is
            // capped at 255.
            tint |= Math.min(255, (color >> shift & 0xFF) * 255 / base) << shift;
        }
        return tint;
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }

    public record Material(int color, int tile, boolean tinted) {
    }

    public record Sample(float u, float v, int tint) {
    }
}
