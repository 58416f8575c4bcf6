// Stand-in for the game's NearestAttackableTargetGoal: every few ticks a mob without a target looks for the nearest
// valid entity of a kind (passing the selector, if any) and makes it its target.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import org.jetbrains.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    private final Class<T> targetType;
    private final int randomInterval;
    @Nullable
    private final TargetingConditions.Selector selector;
    @Nullable
    private LivingEntity found;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable TargetingConditions.Selector selector) {
        // mustReach is ignored here; the game then also requires a path to the target.
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        found = null;
        // The game searches only 4 blocks up and down; this box spans the follow distance on every
        // axis.
        for (T candidate : mob.level().getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(getFollowDistance()))) {
            if (canAttack(candidate) && (selector == null || selector.test(candidate, (ServerLevel) mob.level()))
                    && (found == null || mob.distanceToSqr(candidate) < mob.distanceToSqr(found))) {
                found = candidate;
            }
        }
        return found != null;
    }

    @Override
    public void start() {
        mob.setTarget(found);
    }
}
