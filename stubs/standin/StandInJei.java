// Stand-in for JEI's runtime: constructs the mod's @JeiPlugin class and calls its register methods in JEI's order,
// keeping what the plugin registered; lays out a category's recipe and asks a screen for its clickable areas as
// JEI's recipe view and overlay would.
package standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.placement.HorizontalAlignment;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.registration.IRecipeTransferRegistration;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

/**
 * Serves as every registration and helper interface at once, so one object receives each register
 * call and keeps what was registered in public maps that can be checked afterwards. Unlike JEI, it
 * calls only these five register methods of the plugin and draws nothing.
 */
public final class StandInJei implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IRecipeTransferRegistration, IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IRecipeTransferHandlerHelper {
    public static final String PLUGIN_CLASS = "br.com.pritenix.integration.jei.TechnologyJeiPlugin";

    public final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<ItemLike, List<Component>> ingredientInfo = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<ItemLike>> craftingStations = new LinkedHashMap<>();
    public final Map<IRecipeType<?>, List<Object>> transferHandlers = new LinkedHashMap<>();
    private final Map<Class<?>, IGuiContainerHandler<?>> guiHandlers = new LinkedHashMap<>();

    private StandInJei() {
    }

    /** JEI's start once the client has its recipes: finds the plugin and runs its registration. */
    public static StandInJei start() {
        StandInJei jei = new StandInJei();
        IModPlugin plugin;
        try {
            Class<?> pluginClass = Class.forName(PLUGIN_CLASS);
            if (!pluginClass.isAnnotationPresent(JeiPlugin.class)) {
                throw new IllegalStateException(PLUGIN_CLASS + " is not annotated @JeiPlugin");
            }
            plugin = (IModPlugin) pluginClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct the JEI plugin", exception);
        }
        plugin.registerCategories(jei);
        plugin.registerRecipes(jei);
        plugin.registerRecipeTransferHandlers(jei);
        plugin.registerRecipeCatalysts(jei);
        plugin.registerGuiHandlers(jei);
        return jei;
    }

    /** How the recipe's category lays it out in JEI's recipe view. */
    public <T> Layout layout(IRecipeType<T> type, T recipe) {
        @SuppressWarnings("unchecked")
        IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        Layout layout = new Layout();
        IFocusGroup noFocus = new IFocusGroup() {
        };
        category.setRecipe(layout, recipe, noFocus);
        category.createRecipeExtras(layout, recipe, noFocus);
        return layout;
    }

    /** The recipe areas JEI would make clickable on the screen, relative to its image. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Collection<IGuiClickableArea> clickableAreas(AbstractContainerScreen<?> screen) {
        IGuiContainerHandler handler = guiHandlers.get(screen.getClass());
        // The mouse position is fixed at zero here, whereas JEI passes the real mouse position
        // relative to the screen. A handler whose areas depend on the mouse therefore sees only
        // that one point.
        return handler == null ? List.of() : handler.getGuiClickableAreas(screen, 0.0D, 0.0D);
    }

    /** JEI's transfer button on a shown recipe: the first handler registered for the type and the open menu. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public IRecipeTransferError transfer(IRecipeType<?> type, Object recipe, AbstractContainerMenu menu,
                                         Player player, boolean doTransfer) {
        for (Object registered : transferHandlers.getOrDefault(type, List.of())) {
            if (registered instanceof IRecipeTransferHandler handler && handler.getContainerClass().isInstance(menu)) {
                // The handler gets a new, empty Layout with no slots instead of the views of the
                // shown recipe's slots, and maxTransfer is always false. A handler that reads the
                // recipe slots finds none, unlike in JEI.
                return handler.transferRecipe(menu, recipe, new Layout(), player, false, doTransfer);
            }
        }
        throw new IllegalStateException("No transfer handler for " + type.getUid() + " into " + menu.getClass().getSimpleName());
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return new ItemIcon(item);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        for (IRecipeCategory<?> category : added) {
            if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                throw new IllegalArgumentException("Two categories for " + category.getRecipeType().getUid());
            }
        }
    }

    @Override
    public <T> void addRecipes(IRecipeType<T> recipeType, List<T> added) {
        recipes.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addIngredientInfo(ItemLike item, Component... descriptions) {
        ingredientInfo.computeIfAbsent(item, key -> new ArrayList<>()).addAll(List.of(descriptions));
    }

    @Override
    public void addCraftingStation(IRecipeType<?> recipeType, ItemLike... stations) {
        craftingStations.computeIfAbsent(recipeType, type -> new ArrayList<>()).addAll(List.of(stations));
    }

    @Override
    public IRecipeTransferHandlerHelper getTransferHelper() {
        return this;
    }

    @Override
    public IRecipeTransferError createUserErrorWithTooltip(Component tooltip) {
        return new UserError(tooltip);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(IRecipeTransferHandler<C, R> handler, IRecipeType<R> recipeType) {
        transferHandlers.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(handler);
    }

    @Override
    public <C extends AbstractContainerMenu, R> void addRecipeTransferHandler(
            Class<? extends C> containerClass, MenuType<C> menuType, IRecipeType<R> recipeType,
            int recipeSlotStart, int recipeSlotCount, int inventorySlotStart, int inventorySlotCount) {
        transferHandlers.computeIfAbsent(recipeType, type -> new ArrayList<>()).add(new SlotRangeTransfer(
                containerClass, menuType, recipeSlotStart, recipeSlotCount, inventorySlotStart, inventorySlotCount));
    }

    @Override
    public <T extends AbstractContainerScreen<?>> void addGuiContainerHandler(Class<? extends T> guiClass, IGuiContainerHandler<T> handler) {
        guiHandlers.put(guiClass, handler);
    }

    public record ItemIcon(ItemLike item) implements IDrawable {
    }

    public record UserError(Component tooltip) implements IRecipeTransferError {
    }

    /** JEI's own handler for a menu: recipe ingredients go to [recipeSlotStart, +count), taken from the inventory range. */
    public record SlotRangeTransfer(Class<?> containerClass, MenuType<?> menuType, int recipeSlotStart, int recipeSlotCount,
                                    int inventorySlotStart, int inventorySlotCount) {
    }

    /** A laid-out recipe: its slots, and the texts and widgets added as extras. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeExtrasBuilder, IRecipeSlotsView {
        public final List<Slot> slots = new ArrayList<>();
        public final List<Widget> widgets = new ArrayList<>();

        @Override
        public IRecipeSlotBuilder addInputSlot(int x, int y) {
            return add(new Slot(true, x, y));
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(int x, int y) {
            return add(new Slot(false, x, y));
        }

        private Slot add(Slot slot) {
            slots.add(slot);
            return slot;
        }

        @Override
        public IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle) {
            return add(new Widget("arrow " + ticksPerCycle));
        }

        @Override
        public IPlaceable<?> addRecipePlusSign() {
            return add(new Widget("+"));
        }

        @Override
        public ITextWidget addText(Component text, int maxWidth, int maxHeight) {
            // maxWidth and maxHeight are ignored and only the plain string is kept, so the text is
            // never wrapped or cut to those bounds as JEI's text widget would do.
            return add(new Widget(text.getString()));
        }

        private Widget add(Widget widget) {
            widgets.add(widget);
            return widget;
        }
    }

    public static final class Slot implements IRecipeSlotBuilder, IRecipeSlotView {
        public final boolean input;
        public final int x;
        public final int y;
        public final List<ItemStack> stacks = new ArrayList<>();
        private final List<IRecipeSlotRichTooltipCallback> tooltipCallbacks = new ArrayList<>();

        Slot(boolean input, int x, int y) {
            this.input = input;
            this.x = x;
            this.y = y;
        }

        public List<Component> tooltip() {
            List<Component> lines = new ArrayList<>();
            tooltipCallbacks.forEach(callback -> callback.onRichTooltip(this, lines::add));
            return lines;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            // Nothing is set in this stub; JEI draws the standard slot background behind the slot.
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(Ingredient ingredient) {
            ingredient.items().forEach(item -> stacks.add(new ItemStack(item)));
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltipCallbacks.add(callback);
            return this;
        }
    }

    public static final class Widget implements ITextWidget {
        public final String label;
        public int x;
        public int y;
        public HorizontalAlignment alignment = HorizontalAlignment.LEFT;

        Widget(String label) {
            this.label = label;
        }

        @Override
        public ITextWidget setPosition(int x, int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public ITextWidget setTextAlignment(HorizontalAlignment alignment) {
            this.alignment = alignment;
            return this;
        }
    }
}
