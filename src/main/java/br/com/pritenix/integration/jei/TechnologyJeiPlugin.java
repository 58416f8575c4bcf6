/*
 * Hooks the Crusher, Energizer, Crystal Growth Chamber and Arcane Furnace machines into the JEI
 * recipe viewer. JEI finds the class through its annotation and calls the register methods in
 * turn. The three recipe-type constants are the shared keys that tie everything together: the
 * categories, the recipe lists from the client recipe cache, the catalyst blocks, the slot-range
 * transfer handlers and the clickable screen areas. The Arcane Storage Terminal takes part only as
 * a crafting station with its own transfer handler. The Arcane Furnace reuses JEI's built-in
 * smelting, blasting and smoking types instead of defining its own.
 */
package br.com.pritenix.integration.jei;

import br.com.pritenix.client.machine.screen.ArcaneFurnaceScreen;
import br.com.pritenix.client.machine.screen.CrusherScreen;
import br.com.pritenix.client.machine.screen.CrystalGrowthChamberScreen;
import br.com.pritenix.client.machine.screen.EnergizerScreen;
import br.com.pritenix.client.recipe.MachineClientRecipeCache;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.machine.menu.EnergizerMenu;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.recipe.CrusherRecipe;
import br.com.pritenix.recipe.CrystalGrowingRecipe;
import br.com.pritenix.recipe.EnergizerRecipe;

import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.types.IRecipeHolderType;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;

import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

@JeiPlugin
public final class TechnologyJeiPlugin implements IModPlugin {
    /**
     * Each constant is used under the same identity for recipes, catalysts, transfer handlers and
     * GUI areas. A recipe added under CRUSHING can therefore be reached from the crusher block and
     * from the crusher screen.
     */
    public static final IRecipeHolderType<CrusherRecipe> CRUSHING = IRecipeHolderType.create(
            TechnologyContentIds.id("crushing"));
    public static final IRecipeHolderType<EnergizerRecipe> ENERGIZING = IRecipeHolderType.create(
            TechnologyContentIds.id("energizing"));
    public static final IRecipeHolderType<CrystalGrowingRecipe> CRYSTAL_GROWING = IRecipeHolderType.create(
            TechnologyContentIds.id("crystal_growing"));

    /**
     * JEI identifies this plugin by the UID returned from getPluginUid.
     */
    private static final Identifier PLUGIN_ID = TechnologyContentIds.id("technology_jei_plugin");

    @Override
    public Identifier getPluginUid() {
        return PLUGIN_ID;
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // One GUI helper is obtained and shared by all three categories.
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();
        registration.addRecipeCategories(
                new CrusherRecipeCategory(guiHelper),
                new EnergizerRecipeCategory(guiHelper),
                new CrystalGrowingRecipeCategory(guiHelper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Recipes come from whatever MachineClientRecipeCache holds when JEI calls this method,
        // not from a live server query.
        registration.addRecipes(CRUSHING, MachineClientRecipeCache.crushingRecipes());
        registration.addRecipes(ENERGIZING, MachineClientRecipeCache.energizingRecipes());
        registration.addRecipes(CRYSTAL_GROWING, MachineClientRecipeCache.crystalGrowingRecipes());
        // Info pages are added in the same pass as the recipes because both go through the recipe
        // registration.
        registerMachineInformation(registration);
    }

    /**
     * Adds one JEI info page to each listed block. Each page's text comes from a translation key
     * under jei.arcane_realms.info. If the language file lacks a key, Minecraft shows the raw key
     * as the text.
     */
    private static void registerMachineInformation(IRecipeRegistration registration) {
        registration.addIngredientInfo(TechnologyBlocks.CRUSHER.get(),
                Component.translatable("jei.arcane_realms.info.crusher"));
        registration.addIngredientInfo(TechnologyBlocks.ARCANE_FURNACE.get(),
                Component.translatable("jei.arcane_realms.info.arcane_furnace"));
        registration.addIngredientInfo(TechnologyBlocks.ENERGY_BATTERY.get(),
                Component.translatable("jei.arcane_realms.info.energy_battery"));
        registration.addIngredientInfo(TechnologyBlocks.ENERGIZER.get(),
                Component.translatable("jei.arcane_realms.info.energizer"));
        registration.addIngredientInfo(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get(),
                Component.translatable("jei.arcane_realms.info.crystal_growth_chamber"));
        registration.addIngredientInfo(TechnologyBlocks.ARCANE_COORDINATOR.get(),
                Component.translatable("jei.arcane_realms.info.arcane_coordinator"));
        registration.addIngredientInfo(TechnologyBlocks.ARCANE_CONTAINER.get(),
                Component.translatable("jei.arcane_realms.info.arcane_container"));
        registration.addIngredientInfo(TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get(),
                Component.translatable("jei.arcane_realms.info.arcane_storage_terminal"));
        registration.addIngredientInfo(TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get(),
                Component.translatable("jei.arcane_realms.info.universal_arcane_connector"));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Catalysts make each block appear as the station for its recipe type, so looking up the
        // block in JEI lists those recipes.
        registration.addCraftingStation(CRUSHING, TechnologyBlocks.CRUSHER.get());
        registration.addCraftingStation(ENERGIZING, TechnologyBlocks.ENERGIZER.get());
        registration.addCraftingStation(CRYSTAL_GROWING, TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get());
        // The terminal is listed as a crafting-table station. It is paired with its own crafting
        // transfer handler in registerRecipeTransferHandlers.
        registration.addCraftingStation(RecipeTypes.CRAFTING, TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get());
        // One furnace block serves all three vanilla cooking types.
        registration.addCraftingStation(RecipeTypes.SMELTING, TechnologyBlocks.ARCANE_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.BLASTING, TechnologyBlocks.ARCANE_FURNACE.get());
        registration.addCraftingStation(RecipeTypes.SMOKING, TechnologyBlocks.ARCANE_FURNACE.get());
    }

    @Override
    public void registerRecipeTransferHandlers(IRecipeTransferRegistration registration) {
        // Crafting into the terminal uses a custom handler built from JEI's transfer helper. The
        // machine handlers below use JEI's basic slot-range form.
        registration.addRecipeTransferHandler(
                new ArcaneStorageTerminalRecipeTransferHandler(registration.getTransferHelper()),
                RecipeTypes.CRAFTING);
        // Each basic handler moves ingredients into the recipe input slot range, taking them from
        // the player inventory range. Both ranges are given as a start index and a count that must
        // match the menu's actual slot order. If a menu's slot layout changes, these constants
        // must change with it.
        registration.addRecipeTransferHandler(CrusherMenu.class, TechnologyMenuTypes.CRUSHER.get(),
                CRUSHING, CrusherMenu.RECIPE_INPUT_SLOT_START, CrusherMenu.RECIPE_INPUT_SLOT_COUNT,
                CrusherMenu.PLAYER_INVENTORY_SLOT_START, CrusherMenu.PLAYER_INVENTORY_SLOT_COUNT);
        registration.addRecipeTransferHandler(EnergizerMenu.class, TechnologyMenuTypes.ENERGIZER.get(),
                ENERGIZING, EnergizerMenu.RECIPE_INPUT_SLOT_START, EnergizerMenu.RECIPE_INPUT_SLOT_COUNT,
                EnergizerMenu.PLAYER_INVENTORY_SLOT_START, EnergizerMenu.PLAYER_INVENTORY_SLOT_COUNT);
        registration.addRecipeTransferHandler(CrystalGrowthChamberMenu.class,
                TechnologyMenuTypes.CRYSTAL_GROWTH_CHAMBER.get(), CRYSTAL_GROWING,
                CrystalGrowthChamberMenu.RECIPE_INPUT_SLOT_START, CrystalGrowthChamberMenu.RECIPE_INPUT_SLOT_COUNT,
                CrystalGrowthChamberMenu.PLAYER_INVENTORY_SLOT_START, CrystalGrowthChamberMenu.PLAYER_INVENTORY_SLOT_COUNT);
        // The furnace menu is registered three times with identical slot ranges, once for each
        // cooking type it accepts.
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(),
                RecipeTypes.SMELTING, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_START, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_COUNT,
                ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_START, ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_COUNT);
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(),
                RecipeTypes.BLASTING, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_START, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_COUNT,
                ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_START, ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_COUNT);
        registration.addRecipeTransferHandler(ArcaneFurnaceMenu.class, TechnologyMenuTypes.ARCANE_FURNACE.get(),
                RecipeTypes.SMOKING, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_START, ArcaneFurnaceMenu.RECIPE_INPUT_SLOT_COUNT,
                ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_START, ArcaneFurnaceMenu.PLAYER_INVENTORY_SLOT_COUNT);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Each area is given as x, y, width and height relative to the screen, with several values
        // written as base plus offset. For example, the crusher's area starts at 82,45 and is 30
        // wide by 10 high. This area is clickable only while the menu is on PAGE_MAIN.
        registration.addGuiContainerHandler(CrusherScreen.class,
                new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == CrusherMenu.PAGE_MAIN,
                        70 + 12, 26 + 19, 24 + 6, 10, CRUSHING));
        registration.addGuiContainerHandler(EnergizerScreen.class,
                new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == EnergizerMenu.PAGE_MAIN,
                        99 + 12, 26 + 19, 18 + 6, 10, ENERGIZING));
        // The growth chamber's predicate is always true, so its area at 70,39 (36 by 12) is
        // clickable on every page.
        registration.addGuiContainerHandler(CrystalGrowthChamberScreen.class,
                new MainPageRecipeArea<>(screen -> true,
                        59 + 11, 21 + 18, 30 + 6, 12, CRYSTAL_GROWING));
        // Clicking the furnace's area opens all three cooking types together.
        registration.addGuiContainerHandler(ArcaneFurnaceScreen.class,
                new MainPageRecipeArea<>(screen -> screen.getMenu().configurationPage() == ArcaneFurnaceMenu.PAGE_MAIN,
                        82, 45, 30, 10, RecipeTypes.SMELTING, RecipeTypes.BLASTING, RecipeTypes.SMOKING));
    }

    /**
     * A JEI container handler that exposes one fixed rectangle which opens the given recipe types.
     * The rectangle is offered only while the predicate holds for the current screen.
     */
    private static final class MainPageRecipeArea<T extends AbstractContainerScreen<?>>
            implements IGuiContainerHandler<T> {
        /**
         * Tested on each query, so the area appears and disappears as the screen changes page.
         */
        private final Predicate<T> visible;
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        /**
         * The varargs array is passed unchanged to JEI when the area is built.
         */
        private final IRecipeType<?>[] recipeTypes;

        private MainPageRecipeArea(Predicate<T> visible, int x, int y, int width, int height,
                                   IRecipeType<?>... recipeTypes) {
            this.visible = visible;
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.recipeTypes = recipeTypes;
        }

        @Override
        public Collection<IGuiClickableArea> getGuiClickableAreas(T screen, double mouseX, double mouseY) {
            // Returning no areas on other pages means clicks there do not open JEI.
            if (!visible.test(screen)) {
                return List.of();
            }
            // A new area object is built on every query from the stored rectangle.
            return List.of(IGuiClickableArea.createBasic(x, y, width, height, recipeTypes));
        }
    }
}
