/*
 * A melee amethyst summon. The shared combat goal walks it to within REACH plus half the target's
 * width. startAttack then strikes through doHurtTarget and paces blows 20 ticks apart.
 */
package br.com.pritenix.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Fights up close: a melee blow for its attack damage once a second while the target is within
 * reach.
 */
public class AmethystWarriorEntity extends AmethystSummon {
    /**
     * With the goal's half-width added, a target 0.6 wide is struck from up to 2.7 blocks.
     */
    private static final double REACH = 2.4D;
    private static final int ATTACK_INTERVAL_TICKS = 20;

    public AmethystWarriorEntity(EntityType<? extends AmethystWarriorEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.24D)
                .add(Attributes.ATTACK_DAMAGE, 6.0D);
    }

    @Override
    protected double attackRange() {
        return REACH;
    }

    @Override
    protected int startAttack(ServerLevel level, LivingEntity target) {
        // The 20-tick pause applies only to a blow that lands; a failed blow returns 0, so the
        // goal tries again on the next tick.
        return this.doHurtTarget(level, target) ? ATTACK_INTERVAL_TICKS : 0;
    }
}
