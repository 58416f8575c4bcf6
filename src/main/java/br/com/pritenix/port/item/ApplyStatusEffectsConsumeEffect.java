/*
 * Pairs a list of status effect instances with one shared probability; the single-effect
 * constructors wrap one instance in an immutable list, and the shorter one uses a probability of
 * 1.0F.
 */
package br.com.pritenix.port.item;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/**
 * Port shim for the apply-status-effects consume effect.
 */
public record ApplyStatusEffectsConsumeEffect(List<MobEffectInstance> effects, float probability) {
    public ApplyStatusEffectsConsumeEffect(MobEffectInstance effect) {
        this(List.of(effect), 1.0F);
    }

    public ApplyStatusEffectsConsumeEffect(MobEffectInstance effect, float probability) {
        this(List.of(effect), probability);
    }
}
