/*
 * Describes how JEI shows crushing recipes: a 132 by 62 panel with the crusher block as its icon.
 * setRecipe places the input on the left and the main output on the right. When the recipe has a
 * non-empty beneficiation result, it splits the right column into two output slots.
 * createRecipeExtras adds an arrow between the columns and a centred line of fixed stats along the
 * bottom edge.
 */
package br.com.pritenix.integration.jei;

import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.recipe.CrusherRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class CrusherRecipeCategory implements IRecipeCategory<RecipeHolder<CrusherRecipe>> {
    /**
     * WIDTH is used both by getWidth and as the width of the bottom text line, so the text centres
     * across the whole panel.
     */
    private static final int WIDTH = 132;
    private static final int HEIGHT = 62;
    private final IDrawable icon;

    public CrusherRecipeCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemLike(TechnologyBlocks.CRUSHER.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CrusherRecipe>> getRecipeType() {
        return TechnologyJeiPlugin.CRUSHING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcane_realms.category.crushing");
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
    public void setRecipe(
            IRecipeLayoutBuilder builder,
            RecipeHolder<CrusherRecipe> holder,
            IFocusGroup focuses) {
        CrusherRecipe recipe = holder.value();
        ItemStack beneficiation = recipe.beneficiationResult();
        // When a beneficiation result exists, the main output rises to y 7 so that it and the
        // second slot at y 34 sit as a pair around the input row at y 20. When there is none, the
        // main output stays on row 20, level with the input.
        int primaryOutputY = beneficiation.isEmpty() ? 20 : 7;

        builder.addInputSlot(8, 20)
                .setStandardSlotBackground()
                .add(recipe.input());
        builder.addOutputSlot(108, primaryOutputY)
                .setStandardSlotBackground()
                .add(recipe.resultStack());
        // Only a non-empty beneficiation stack gets a slot. Its tooltip passes the recipe's
        // beneficiationOperations value as the translation argument.
        if (!beneficiation.isEmpty()) {
            builder.addOutputSlot(108, 34)
                    .setStandardSlotBackground()
                    .add(beneficiation)
                    .addRichTooltipCallback((slot, tooltip) -> tooltip.add(Component.translatable(
                            "jei.arcane_realms.crushing.beneficiation",
                            recipe.beneficiationOperations())));
        }
    }

    @Override
    public void createRecipeExtras(
            IRecipeExtrasBuilder builder,
            RecipeHolder<CrusherRecipe> recipe,
            IFocusGroup focuses) {
        // The arrow sits between the input at x 8 and the output column at x 108, with 100 as its
        // animation argument.
        builder.addAnimatedRecipeArrow(100)
                .setPosition(55, 20);
        // Both stats arguments are constants, so every crushing recipe shows the same values. The
        // line spans the full width at y 52, which ends exactly at the 62-pixel height.
        builder.addText(
                        Component.translatable(
                                "jei.arcane_realms.base_stats",
                                100,
                                30),
                        WIDTH,
                        10)
                .setTextAlignment(HorizontalAlignment.CENTER)
                .setPosition(0, 52);
    }
}
