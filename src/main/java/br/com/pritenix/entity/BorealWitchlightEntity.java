/*
 * A hovering mob that lights its surroundings. Gravity is turned off in the constructor, and its
 * only goals turn its head. Each server AI step hands its current block position and
 * emittedLightLevel to BorealWitchlightLightService, so the lit block follows the mob as it
 * drifts.
 */
package br.com.pritenix.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A hovering boreal light. Every server tick it refreshes the light block at its position through
 * BorealWitchlightLightService, so the light follows it and fades where it no longer is.
 */
public class BorealWitchlightEntity extends PathfinderMob {
    public static final int LIGHT_LEVEL = 12;

    public BorealWitchlightEntity(EntityType<? extends BorealWitchlightEntity> type, Level level) {
        super(type, level);
        // Set at construction, so the witchlight floats from the moment it spawns.
        this.setNoGravity(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.2D);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
    }

    /**
     * Reports the level handed to the light service; a subclass can return another value by
     * overriding this.
     */
    public int emittedLightLevel() {
        return LIGHT_LEVEL;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // This runs on every server AI step, so the refreshed position always matches where the
        // mob stands now.
        BorealWitchlightLightService.refresh(level, this.blockPosition(), this.emittedLightLevel());
    }
}
