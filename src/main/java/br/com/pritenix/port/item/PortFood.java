package br.com.pritenix.port.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;

/**
 * Port shim for the on-consume effect API: a {@link Consumables.Consumable} travels as
 * {@link FoodProperties} effects.
 */
public final class PortFood {
    private PortFood() {
    }

    /**
     * Builds the properties a consumable item feeds, folding each on-consume effect into the
     * food's possible effects once per listed instance.
     */
    public static Item.Properties food(
        Item.Properties properties,
        FoodProperties food,
        Consumables.Consumable consumable) {
        // Works on a copy, so the given food's effect list stays unchanged.
        List<FoodProperties.PossibleEffect> effects = new ArrayList<>(food.effects());
        for (ApplyStatusEffectsConsumeEffect effect : consumable.effects()) {
            for (MobEffectInstance instance : effect.effects()) {
                // Each listed instance gets its own entry with the effect's probability. The
                // supplier copies the instance on every call, so each consumption gets a fresh
                // one.
                effects.add(new FoodProperties.PossibleEffect(
                    () -> new MobEffectInstance(instance),
                    effect.probability()));
            }
        }
        // The other food values carry over unchanged. The effect list is made unmodifiable.
        return properties.food(new FoodProperties(
            food.nutrition(),
            food.saturation(),
            food.canAlwaysEat(),
            food.eatSeconds(),
            food.usingConvertsTo(),
            List.copyOf(effects)));
    }
}
