/*
 * Gives other code direct access to a screen's renderables list.
 */
package br.com.pritenix.port.mixin;

import java.util.List;

import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Exposes {@link Screen}'s protected renderable list.
 */
@Mixin(Screen.class)
public interface ScreenRenderablesAccessor {

    /**
     * Returns the screen's own list object, so edits change what the screen draws.
     */
    @Accessor("renderables")
    List<Renderable> priteNix$renderables();
}
