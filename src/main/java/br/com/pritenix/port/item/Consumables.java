/*
 * Models what happens when an item is consumed as a list of status effect groups. A consumable is
 * either assembled through the builder or read back from an item stack's food component, where
 * each possible effect becomes its own single-effect entry carrying its probability.
 */
package br.com.pritenix.port.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Port shim for the on-consume effect API.
 */
public final class Consumables {
    private Consumables() {
    }

    public static Builder defaultFood() {
        return new Builder();
    }

    @Nullable
    public static Consumable of(ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Stacks without a food component yield null rather than an empty consumable.
        if (food == null) {
            return null;
        }
        List<ApplyStatusEffectsConsumeEffect> effects = new ArrayList<>();
        for (FoodProperties.PossibleEffect effect : food.effects()) {
            effects.add(new ApplyStatusEffectsConsumeEffect(effect.effect(), effect.probability()));
        }
        return new Consumable(effects);
    }

    public static final class Builder {
        private final List<ApplyStatusEffectsConsumeEffect> effects = new ArrayList<>();

        private Builder() {
        }

        public Builder onConsume(ApplyStatusEffectsConsumeEffect effect) {
            this.effects.add(effect);
            return this;
        }

        public Consumable build() {
            // The list is copied, so effects added to the builder after build do not reach the
            // returned consumable.
            return new Consumable(List.copyOf(this.effects));
        }
    }

    public record Consumable(List<ApplyStatusEffectsConsumeEffect> effects) {
        public List<Object> onConsumeEffects() {
            return List.copyOf(this.effects);
        }
    }
}
