// Stand-in for the game's ThrowableProjectile: each tick it moves by its motion, stopping at the first block or
// entity on the way and reacting to it, then slows by air drag and falls by its gravity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class ThrowableProjectile extends Projectile {
    private static final double AIR_DRAG = 0.99D;

    protected ThrowableProjectile(EntityType<? extends ThrowableProjectile> type, Level level) {
        super(type, level);
    }

    protected double getDefaultGravity() {
        return 0.03D;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        HitResult hit = hitAlong(from, to);
        setPos(hit == null ? to : hit.getLocation());
        if (hit != null) {
            onHit(hit);
        }
        if (!isRemoved()) {
            // Drag is 0.99 even in water here, where the game's throwables slow by 0.8 instead.
            setDeltaMovement(getDeltaMovement().scale(AIR_DRAG).add(0.0D, isNoGravity() ? 0.0D : -getDefaultGravity(), 0.0D));
        }
    }

    @Nullable
    private HitResult hitAlong(Vec3 from, Vec3 to) {
        HitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        Vec3 end = blockHit.getType() == HitResult.Type.MISS ? to : blockHit.getLocation();
        EntityHitResult nearest = null;
        for (Entity candidate : level().getEntities(this, new AABB(from, end).inflate(1.0D), this::canHitEntity)) {
            var point = candidate.getBoundingBox().inflate(0.3D).clip(from, end);
            if (point.isPresent() && (nearest == null
                    || from.distanceToSqr(point.get()) < from.distanceToSqr(nearest.getLocation()))) {
                nearest = new EntityHitResult(candidate, point.get());
            }
        }
        if (nearest != null) {
            return nearest;
        }
        return blockHit.getType() == HitResult.Type.MISS ? null : blockHit;
    }
}
