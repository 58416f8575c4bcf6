package br.com.pritenix.port.mixin;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Field names must match LivingEntity's own fields, or the accessors fail to apply.
 */
@Mixin(LivingEntity.class)
public interface LivingEntityAccessor {

    /**
     * Reads the jump-input flag without changing it.
     */
    @Accessor("jumping")
    boolean priteNix$isJumping();

    /** Sets the remaining ticks of the item currently being used. */
    @Accessor("useItemRemaining")
    void priteNix$setUseItemRemaining(int remaining);
}
