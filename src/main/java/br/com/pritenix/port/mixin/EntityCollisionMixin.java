/*
 * Brackets each canCollideWith call so that code reached during the check can read the evaluating
 * entity from PortEntities.
 */
package br.com.pritenix.port.mixin;

import br.com.pritenix.port.world.PortEntities;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Records in {@link PortEntities} which entity is evaluating {@code Entity#canCollideWith},
 * clearing it again when the call returns.
 */
@Mixin(Entity.class)
abstract class EntityCollisionMixin {

    /**
     * HEAD runs before the vanilla body, so the entity is already recorded for anything the check
     * calls.
     */
    @Inject(method = "canCollideWith", at = @At("HEAD"))
    private void priteNix$enterCollision(Entity other, CallbackInfoReturnable<Boolean> info) {
        PortEntities.colliding((Entity) (Object) this);
    }

    @Inject(method = "canCollideWith", at = @At("RETURN"))
    private void priteNix$leaveCollision(Entity other, CallbackInfoReturnable<Boolean> info) {
        // RETURN injects at each return point, clearing the recorded entity once the check
        // finishes.
        PortEntities.colliding(null);
    }
}
