package br.com.pritenix.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * The prismatic guardian boss. Summon Crystals runs its summoning ritual and Rupture Constellation
 * spares it the downward push; its own combat comes with the bosses.
 */
public class PrismaticGuardianEntity extends Monster {
    public PrismaticGuardianEntity(EntityType<? extends PrismaticGuardianEntity> type, Level level) {
        super(type, level);
    }
}
