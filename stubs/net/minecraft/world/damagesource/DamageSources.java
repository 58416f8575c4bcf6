// Stand-in for the game's DamageSources: builds the damage sources this mod deals.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.jetbrains.annotations.Nullable;

public final class DamageSources {
    public DamageSource indirectMagic(Entity direct, @Nullable Entity causing) {
        // A plain name stands for the damage type here, while the game's sources carry a
        // registered damage type entry.
        return new DamageSource("indirect_magic", direct, causing);
    }

    public DamageSource playerAttack(Entity player) {
        return new DamageSource("player", player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return new DamageSource("mob_attack", mob, mob);
    }
}
