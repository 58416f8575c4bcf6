/*
 * Lets code outside GameRenderer compute the field of view for a camera.
 */
package br.com.pritenix.port.mixin;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Opens the non-public {@link GameRenderer#getFov}.
 */
@Mixin(GameRenderer.class)
public interface GameRendererInvoker {

    /**
     * Mixin generates a body that calls the target with these arguments.
     */
    @Invoker("getFov")
    double priteNix$getFov(Camera camera, float partialTick, boolean useFovSetting);
}
