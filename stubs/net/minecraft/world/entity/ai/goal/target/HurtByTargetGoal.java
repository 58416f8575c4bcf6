// Stand-in for the game's HurtByTargetGoal: a mob turns on whoever last hurt it.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private int handledHurtTimestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob) {
        super(mob, false);
    }

    @Override
    public boolean canUse() {
        return mob.getLastHurtByMobTimestamp() != handledHurtTimestamp && canAttack(mob.getLastHurtByMob());
    }

    @Override
    public void start() {
        handledHurtTimestamp = mob.getLastHurtByMobTimestamp();
        mob.setTarget(mob.getLastHurtByMob());
    }
}
