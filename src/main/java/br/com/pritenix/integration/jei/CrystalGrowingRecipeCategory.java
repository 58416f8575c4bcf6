/*
 * Describes how JEI shows crystal growing recipes: a 132 by 62 panel with the growth chamber block
 * as its icon. There is one input slot and one output slot on the same row. The input's tooltip
 * gains an extra line when the recipe does not consume it. createRecipeExtras draws an arrow
 * between the slots and a centred line of fixed stats along the bottom edge.
 */
package br.com.pritenix.integration.jei;

import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.recipe.CrystalGrowingRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class CrystalGrowingRecipeCategory implements IRecipeCategory<RecipeHolder<CrystalGrowingRecipe>> {
    private static final int WIDTH = 132;
    private static final int HEIGHT = 62;
    private final IDrawable icon;

    public CrystalGrowingRecipeCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemLike(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CrystalGrowingRecipe>> getRecipeType() {
        return TechnologyJeiPlugin.CRYSTAL_GROWING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcane_realms.category.crystal_growing");
    }

    @Override
    public int getWidth() {
        return WIDTH;
    }

    @Override
    public int getHeight() {
        return HEIGHT;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<CrystalGrowingRecipe> holder, IFocusGroup focuses) {
        CrystalGrowingRecipe recipe = holder.value();
        builder.addInputSlot(8, 20)
                .setStandardSlotBackground()
                .add(recipe.input())
                .addRichTooltipCallback((slot, tooltip) -> {
                    // The tooltip is extended only for recipes whose consumesInput is false.
                    // Recipes that consume their input keep the default tooltip.
                    if (!recipe.consumesInput()) {
                        tooltip.add(Component.translatable("jei.arcane_realms.crystal_growing.reusable_core"));
                    }
                });
        builder.addOutputSlot(108, 20)
                .setStandardSlotBackground()
                .add(recipe.resultStack());
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<CrystalGrowingRecipe> recipe, IFocusGroup focuses) {
        // The animation argument here is 1200, the same value as the first stats argument below.
        // The crusher and energizer categories use 100 instead.
        builder.addAnimatedRecipeArrow(1200)
                .setPosition(55, 20);
        // The stats arguments are constants rather than values read from the recipe, so every
        // crystal growing recipe shows the same numbers at y 52.
        builder.addText(
                        Component.translatable(
                                "jei.arcane_realms.base_stats",
                                1200,
                                30),
                        WIDTH,
                        10)
                .setTextAlignment(HorizontalAlignment.CENTER)
                .setPosition(0, 52);
    }
}
