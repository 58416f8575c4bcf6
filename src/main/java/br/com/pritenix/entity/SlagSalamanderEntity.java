/*
 * Builds a passive wandering mob with base Mob attributes plus 20 health and 0.2 speed. Lower
 * priority numbers come first, so staying afloat in water outranks strolling, and strolling
 * outranks both look goals. The stroll's 1.0 speed multiplier uses the 0.2 attribute unchanged.
 */
package br.com.pritenix.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A slow-walking salamander that wanders and looks at players near it.
 */
public class SlagSalamanderEntity extends PathfinderMob {
    public SlagSalamanderEntity(EntityType<? extends SlagSalamanderEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Starts from Mob.createMobAttributes rather than the monster set, and adds no attack
        // damage.
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 1.0D));
        // Players within 8 blocks draw its gaze. Otherwise RandomLookAroundGoal at priority 8
        // turns its head idly.
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
    }
}
