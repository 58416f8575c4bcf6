/*
 * Sets the golem's base attributes on top of the Monster defaults and declares the attack
 * animations its renderer chooses a clip from.
 */
package br.com.pritenix.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The prismatic golem; its renderer maps each AttackAnimation to a clip.
 */
public class PrismaticGolemEntity extends Monster {
    public PrismaticGolemEntity(EntityType<? extends PrismaticGolemEntity> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 120.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.22D)
                .add(Attributes.ATTACK_DAMAGE, 10.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D);
    }

    public enum AttackAnimation {
        NONE,
        /**
         * The renderer's clip choice depends on this constant order and naming.
         */
        SLAM,
        PRISMATIC_DROP,
        ENERGY_REND,
        HALBERD_COMBO
    }
}
