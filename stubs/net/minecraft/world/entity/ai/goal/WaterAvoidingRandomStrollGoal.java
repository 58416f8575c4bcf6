// Stand-in for the game's WaterAvoidingRandomStrollGoal: now and then an idle mob walks to a random dry spot within
// ten blocks that has ground to stand on.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;

public class WaterAvoidingRandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        return mob.getTarget() == null && mob.getRandom().nextInt(120) == 0;
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void start() {
        double x = mob.getX() + mob.getRandom().nextInt(21) - 10;
        double z = mob.getZ() + mob.getRandom().nextInt(21) - 10;
        // The game tries several spots, also up and down; this stub tries one at the mob's height,
        // and on failure the mob stays put.
        BlockPos spot = BlockPos.containing(x, mob.getY(), z);
        if (mob.level().getFluidState(spot).isEmpty()
                && !mob.level().getBlockState(spot.below()).getCollisionShape(mob.level(), spot.below()).isEmpty()) {
            mob.getNavigation().moveTo(x, mob.getY(), z, speedModifier);
        }
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
