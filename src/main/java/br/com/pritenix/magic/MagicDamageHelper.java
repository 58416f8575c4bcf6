package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Spell damage as indirect magic from the caster. Every form returns the health the target
 * actually lost, so 0 means the hit did not land (immune, dead, or still in its hurt cooldown).
 */
public final class MagicDamageHelper {
    private MagicDamageHelper() {
    }

    public static float damage(ServerLevel level, LivingEntity caster, LivingEntity target, float amount) {
        return damage(level, caster, target, amount, false);
    }

    /**
     * ignoreHurtCooldown lets the hit land inside the short invulnerability an earlier hit left on
     * the target, for spells that strike the same target several times in quick succession.
     */
    public static float damage(ServerLevel level, LivingEntity caster, LivingEntity target, float amount,
                               boolean ignoreHurtCooldown) {
        // Also refuses NaN, which fails every comparison.
        if (!(amount > 0.0F) || !target.isAlive()) {
            return 0.0F;
        }
        if (ignoreHurtCooldown) {
            // Clearing the invulnerability timer lets this hit count in full, even right after
            // another one.
            target.invulnerableTime = 0;
        }
        float healthBefore = target.getHealth();
        // A refused hit changes nothing and counts as 0.
        if (!target.hurtServer(level, level.damageSources().indirectMagic(caster, caster), amount)) {
            return 0.0F;
        }
        // Going from 20 health to 14 returns 6; damage soaked by absorption leaves health
        // unchanged and so counts as 0.
        return Math.max(0.0F, healthBefore - target.getHealth());
    }

    public static float damage(ServerLevel level, LivingEntity caster, LivingEntity target, float amount,
                               MasterySpell spell, @Nullable UUID castId) {
        return damage(level, caster, target, amount, spell, castId, 1.0F, false);
    }

    public static float damage(ServerLevel level, LivingEntity caster, LivingEntity target, float amount,
                               MasterySpell spell, @Nullable UUID castId, float multiplier) {
        return damage(level, caster, target, amount, spell, castId, multiplier, false);
    }

    /**
     * A player's damage is scaled by their mastery of the spell before the multiplier, and a hit
     * that lands counts toward the cast's mastery. Other casters deal the base amount.
     */
    public static float damage(ServerLevel level, LivingEntity caster, LivingEntity target, float amount,
                               MasterySpell spell, @Nullable UUID castId, float multiplier,
                               boolean ignoreHurtCooldown) {
        ServerPlayer player = caster instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        // Mastery scales the base amount, and the multiplier then applies to the scaled value.
        float scaled = player == null ? amount : SkillModifierService.damageValue(player, spell, amount);
        float dealt = damage(level, caster, target, scaled * multiplier, ignoreHurtCooldown);
        // Only a hit that lowered health counts toward mastery, so blocked hits earn nothing.
        if (dealt > 0.0F && player != null) {
            SpellMasteryTracker.recordHit(player, spell, castId);
        }
        return dealt;
    }
}
