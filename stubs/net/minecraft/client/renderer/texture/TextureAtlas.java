// Stand-in for the game's TextureAtlas: no pixels; each sprite asked for gets the next free 16x16 cell of a
// blank 1024x1024 atlas, so wrapped UVs land in a distinct rectangle per sprite.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static final Identifier LOCATION_BLOCKS = Identifier.fromNamespaceAndPath("minecraft", "textures/atlas/blocks.png");
    private static final int CELLS_PER_ROW = 64;
    private final Map<Identifier, TextureAtlasSprite> sprites = new LinkedHashMap<>();

    public TextureAtlasSprite getSprite(Identifier name) {
        // A name never seen before gets a new cell here. The game's atlas returns its missing
        // sprite for a name it does not hold.
        return sprites.computeIfAbsent(name, id -> {
            int cell = sprites.size();
            float u0 = (cell % CELLS_PER_ROW) / (float) CELLS_PER_ROW;
            float v0 = (cell / CELLS_PER_ROW) / (float) CELLS_PER_ROW;
            return new TextureAtlasSprite(id, u0, v0, u0 + 1.0F / CELLS_PER_ROW, v0 + 1.0F / CELLS_PER_ROW);
        });
    }
}
