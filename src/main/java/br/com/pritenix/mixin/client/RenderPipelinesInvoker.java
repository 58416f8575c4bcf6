/*
 * Through Mixin, exposes the private lines snippet and register method of RenderPipelines as
 * static calls; the bodies only throw if Mixin has not replaced them.
 */
package br.com.pritenix.mixin.client;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.client.renderer.RenderPipelines;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(RenderPipelines.class)
public interface RenderPipelinesInvoker {
    @Accessor("LINES_SNIPPET")
    static RenderPipeline.Snippet priteNix$getLinesSnippet() {
        throw new AssertionError();
    }

    @Invoker("register")
    static RenderPipeline priteNix$register(RenderPipeline pipeline) {
        throw new AssertionError();
    }
}
