// Stand-in for the game's PathNavigation: no path finding; the mob walks straight toward the spot it was sent to,
// at its movement speed times the given modifier, until it is within half a block of it.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public class PathNavigation {
    private final Mob mob;
    @Nullable
    private Vec3 destination;
    private double speedModifier;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.destination = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        // This always returns true; the game returns false when no path is found.
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public void stop() {
        destination = null;
    }

    public boolean isDone() {
        return destination == null;
    }

    public void tick() {
        if (destination == null) {
            return;
        }
        Vec3 toward = new Vec3(destination.x - mob.getX(), 0.0D, destination.z - mob.getZ());
        if (toward.lengthSqr() < 0.25D) {
            stop();
            return;
        }
        double step = Math.min(toward.length(), speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED));
        Vec3 motion = toward.normalize().scale(step);
        mob.setDeltaMovement(motion.x, mob.getDeltaMovement().y, motion.z);
    }
}
