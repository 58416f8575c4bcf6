// Stand-in for the game's TargetGoal: a goal that picks the mob's attack target. A target is valid while it is alive,
// attackable, not an ally, not a creative player, within the mob's follow range and, when the goal must see it, in
// the mob's line of sight; the goal clears the target when it stops.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import org.jetbrains.annotations.Nullable;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected final boolean mustSee;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        this.mustSee = mustSee;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    protected double getFollowDistance() {
        return mob.getAttribute(Attributes.FOLLOW_RANGE) == null ? 16.0D : mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    protected boolean canAttack(@Nullable LivingEntity target) {
        return target != null && target != mob && mob.canAttack(target) && !mob.isAlliedTo(target)
                && !(target instanceof Player player && player.isCreative())
                && mob.distanceToSqr(target) <= getFollowDistance() * getFollowDistance()
                && (!mustSee || mob.getSensing().hasLineOfSight(target));
    }

    @Override
    public boolean canContinueToUse() {
        // Losing sight ends this at once; the game keeps an unseen target for a while.
        return canAttack(mob.getTarget());
    }

    @Override
    public void stop() {
        mob.setTarget(null);
    }
}
