// Stand-in for the game's RenderType: no pipeline here, only the kind of layer and the texture it binds.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public record RenderType(String name, Identifier texture) {
}
