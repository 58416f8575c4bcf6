/*
 * Shared helpers for frost spells. One drops a point onto the ground beneath it, one gathers valid
 * living targets inside a vertical cylinder, and one is the target filter that FrostMirrorSpell
 * uses.
 */
package br.com.pritenix.magic;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class FrostSpellTargeting {
    private static final double SURFACE_SEARCH_UP = 4.0;
    private static final double SURFACE_SEARCH_DOWN = 9.0;

    private FrostSpellTargeting() {}

    static Vec3 surface(ServerLevel world, LivingEntity caster, Vec3 requested) {
        Vec3 from = requested.add(0.0, SURFACE_SEARCH_UP, 0.0);
        Vec3 to = requested.add(0.0, -SURFACE_SEARCH_DOWN, 0.0);
        // Casts a ray from 4 blocks above to 9 blocks below the requested point. On a hit, the
        // point moves to 0.06 above the surface; otherwise the request is returned unchanged.
        BlockHitResult hit = world.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        return hit.getType() == HitResult.Type.MISS ? requested : hit.getLocation().add(0.0, 0.06, 0.0);
    }

    static List<LivingEntity> targets(ServerLevel world, LivingEntity caster, Vec3 center,
                                      double horizontalRadius, double verticalRadius) {
        AABB box = new AABB(center, center).inflate(horizontalRadius, verticalRadius, horizontalRadius);
        double horizontalRadiusSq = horizontalRadius * horizontalRadius;
        // The box bounds the height, and the predicate then narrows the area to a circle by
        // comparing each entity's feet position horizontally, which leaves out the box's corners.
        return world.getEntitiesOfClass(LivingEntity.class, box,
                entity -> validTarget(caster, entity)
                        && horizontalDistanceSquared(entity.position(), center) <= horizontalRadiusSq);
    }

    static boolean validTarget(LivingEntity caster, LivingEntity target) {
        // Accepts any living entity other than the caster that isn't allied with it.
        return target.isAlive() && target != caster && !caster.isAlliedTo(target);
    }

    private static double horizontalDistanceSquared(Vec3 first, Vec3 second) {
        double dx = first.x - second.x;
        double dz = first.z - second.z;
        return dx * dx + dz * dz;
    }
}
