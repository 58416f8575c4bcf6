/*
 * Extends the base entity render state with the entity itself and a yaw; both stay unset until a
 * renderer's extraction step fills them.
 */
package br.com.pritenix.client.render;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public final class ArcaneEntityRenderState<T extends Entity> extends EntityRenderState {
    public @Nullable T entity;
    public float yaw;
}
