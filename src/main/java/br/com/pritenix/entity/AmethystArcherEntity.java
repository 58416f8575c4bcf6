/*
 * A ranged amethyst summon. attackRange tells the shared combat goal in AmethystSummon to stop
 * within 14 blocks. startAttack then spawns an ArcaneCrystalProjectileEntity just ahead of its
 * eyes, aimed at the target's eyes. The returned tick count becomes the goal's pause before the
 * next shot. It is 0 when the level does not add the shot, so another try can come on the next
 * tick.
 */
package br.com.pritenix.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Fights from a distance: once the target is within range and in sight it looses a crystal shot
 * at the target's eyes every ATTACK_INTERVAL_TICKS.
 */
public class AmethystArcherEntity extends AmethystSummon {
    /**
     * The goal adds half the target's width to this, so a target 0.6 wide is engaged from up to
     * 14.3 blocks.
     */
    private static final double RANGE = 14.0D;
    private static final int ATTACK_INTERVAL_TICKS = 30;
    private static final float SHOT_SPEED = 1.2F;

    public AmethystArcherEntity(EntityType<? extends AmethystArcherEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 20.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ATTACK_DAMAGE, 4.0D);
    }

    @Override
    protected double attackRange() {
        return RANGE;
    }

    @Override
    protected int startAttack(ServerLevel level, LivingEntity target) {
        // Facing is locked first, so the forward vector below points at the target.
        MobAttackFacing.lockOnTarget(this, target);
        ArcaneCrystalProjectileEntity shot = new ArcaneCrystalProjectileEntity(this, level);
        // The shot starts 0.6 blocks ahead of the eyes, along the horizontal facing just set.
        Vec3 origin = this.getEyePosition().add(MobAttackFacing.horizontalForward(this).scale(0.6D));
        Vec3 direction = target.getEyePosition().subtract(origin);
        shot.setPos(origin.x, origin.y, origin.z);
        // shoot normalises the direction, so the distance to the target does not change the speed
        // of 1.2; the 1.0 is the spread.
        shot.shoot(direction.x, direction.y, direction.z, SHOT_SPEED, 1.0F);
        return level.addFreshEntity(shot) ? ATTACK_INTERVAL_TICKS : 0;
    }
}
