/*
 * Describes how JEI shows energizer recipes. There are up to three inputs, each with its own
 * required count, and one output, on a 150-pixel-wide panel with the energizer block as its icon.
 * setRecipe spreads the input slots along row 20 depending on which optional ingredients are
 * present. createRecipeExtras repeats the same tertiary-first test to place plus signs in the gaps
 * between those slots. It also adds the arrow, a fixed stats line and, for core synthesis recipes,
 * a notice along the top.
 */
package br.com.pritenix.integration.jei;

import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.recipe.EnergizerRecipe;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

public final class EnergizerRecipeCategory implements IRecipeCategory<RecipeHolder<EnergizerRecipe>> {
    /**
     * This panel is wider than the other categories' 132 pixels to fit up to three input slots,
     * the arrow and the output.
     */
    private static final int WIDTH = 150;
    private static final int HEIGHT = 62;
    private final IDrawable icon;

    public EnergizerRecipeCategory(IGuiHelper guiHelper) {
        icon = guiHelper.createDrawableItemLike(TechnologyBlocks.ENERGIZER.get());
    }

    @Override
    public IRecipeType<RecipeHolder<EnergizerRecipe>> getRecipeType() {
        return TechnologyJeiPlugin.ENERGIZING;
    }

    @Override
    public Component getTitle() {
        return Component.translatable("jei.arcane_realms.category.energizing");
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
    public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<EnergizerRecipe> holder, IFocusGroup focuses) {
        EnergizerRecipe recipe = holder.value();
        boolean hasSecondary = recipe.secondaryIngredient().isPresent();
        boolean hasTertiary = recipe.tertiaryIngredient().isPresent();
        // The tertiary check comes first. With one input the primary sits at x 36. With primary
        // and secondary the slots sit at 14 and 50. With all three they sit at 0, 30 and 60. A
        // tertiary without a secondary still puts the primary at 0, which fills only the slots at
        // 0 and 60.
        int primaryX = hasTertiary ? 0 : hasSecondary ? 14 : 36;
        builder.addInputSlot(primaryX, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(recipe.primaryIngredient(), recipe.primaryCount()));

        // The secondary moves left to x 30 when a tertiary follows it, and otherwise sits at 50.
        recipe.secondaryIngredient().ifPresent(ingredient ->
                addSecondaryInput(builder, recipe, ingredient, hasTertiary ? 30 : 50));
        recipe.tertiaryIngredient().ifPresent(ingredient -> addTertiaryInput(builder, recipe, ingredient));

        // The output stays at x 126 whatever the inputs, right of the arrow at 94.
        builder.addOutputSlot(126, 20)
                .setStandardSlotBackground()
                .add(recipe.resultStack());
    }

    /**
     * The caller picks the x position, so this helper only adds the slot with the secondary count.
     */
    private static void addSecondaryInput(
            IRecipeLayoutBuilder builder,
            EnergizerRecipe recipe,
            Ingredient ingredient,
            int x) {
        builder.addInputSlot(x, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(ingredient, recipe.secondaryCount()));
    }

    /**
     * The tertiary slot is always at x 60, which is the rightmost input position.
     */
    private static void addTertiaryInput(
            IRecipeLayoutBuilder builder,
            EnergizerRecipe recipe,
            Ingredient ingredient) {
        builder.addInputSlot(60, 20)
                .setStandardSlotBackground()
                .addItemStacks(JeiIngredientStacks.withCount(ingredient, recipe.tertiaryCount()));
    }

    @Override
    public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<EnergizerRecipe> holder, IFocusGroup focuses) {
        EnergizerRecipe recipe = holder.value();
        // The core synthesis notice spans the full width at y 0, above the slot row at y 20.
        if (recipe.requiresCoreSynthesis()) {
            builder.addText(
                            Component.translatable("jei.arcane_realms.energizing.core_synthesis"),
                            WIDTH,
                            10)
                    .setTextAlignment(HorizontalAlignment.CENTER)
                    .setPosition(0, 0);
        }
        // The plus signs fall in the gaps between slots. With three inputs they go at 20 and 50,
        // after the slots at 0 and 30. With two inputs one sign goes at 34, between 14 and 50. A
        // lone primary gets no sign.
        if (recipe.tertiaryIngredient().isPresent()) {
            builder.addRecipePlusSign().setPosition(20, 22);
            builder.addRecipePlusSign().setPosition(50, 22);
        } else if (recipe.secondaryIngredient().isPresent()) {
            builder.addRecipePlusSign().setPosition(34, 22);
        }
        // The arrow at x 94 sits right of the rightmost input slot, which starts at 60 at most,
        // and left of the output at 126.
        builder.addAnimatedRecipeArrow(100)
                .setPosition(94, 20);
        // The stats arguments are constants shared by every energizing recipe, shown on one
        // centred line at the bottom edge.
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
