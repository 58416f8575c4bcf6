/*
 * Lets JEI fill the arcane storage terminal's menu from a vanilla crafting recipe by sending a
 * request to the server. JEI pairs this handler with open menus through getContainerClass and
 * getMenuType, and with recipes through the crafting recipe type. transferRecipe first rejects
 * offline terminals and recipes the planner does not support. Only when doTransfer is set does it
 * send a payload carrying the menu's container id, the recipe id and the maxTransfer flag. The
 * client side moves no items itself.
 */
package br.com.pritenix.integration.jei;

import br.com.pritenix.machine.arcane.ArcaneCraftingTransferPlanner;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.network.ArcaneStorageTerminalRecipeTransferPayload;

import java.util.Optional;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.recipe.transfer.IRecipeTransferError;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandler;
import mezz.jei.api.recipe.transfer.IRecipeTransferHandlerHelper;
import mezz.jei.api.recipe.types.IRecipeType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jetbrains.annotations.Nullable;

final class ArcaneStorageTerminalRecipeTransferHandler
        implements IRecipeTransferHandler<ArcaneStorageTerminalMenu, RecipeHolder<CraftingRecipe>> {
    private final IRecipeTransferHandlerHelper helper;

    ArcaneStorageTerminalRecipeTransferHandler(IRecipeTransferHandlerHelper helper) {
        this.helper = helper;
    }

    @Override
    public Class<? extends ArcaneStorageTerminalMenu> getContainerClass() {
        return ArcaneStorageTerminalMenu.class;
    }

    @Override
    public Optional<MenuType<ArcaneStorageTerminalMenu>> getMenuType() {
        return Optional.of(TechnologyMenuTypes.ARCANE_STORAGE_TERMINAL.get());
    }

    @Override
    public IRecipeType<RecipeHolder<CraftingRecipe>> getRecipeType() {
        return RecipeTypes.CRAFTING;
    }

    @Override
    public @Nullable IRecipeTransferError transferRecipe(
            ArcaneStorageTerminalMenu menu,
            RecipeHolder<CraftingRecipe> recipe,
            IRecipeSlotsView recipeSlots,
            Player player,
            boolean maxTransfer,
            boolean doTransfer) {
        // The checks run in this order, so an offline terminal reports the offline error even when
        // the recipe is also unsupported.
        if (!menu.canTransferRecipes()) {
            return helper.createUserErrorWithTooltip(Component.translatable("jei.arcane_realms.terminal.transfer.offline"));
        }
        // The planner checks the recipe itself, while the payload below carries only the holder's
        // id.
        if (!ArcaneCraftingTransferPlanner.supports(recipe.value())) {
            return helper.createUserErrorWithTooltip(Component.translatable("jei.arcane_realms.terminal.transfer.unsupported"));
        }
        // JEI also calls this method with doTransfer false just to ask whether a transfer is
        // possible. Sending only on the real request keeps that check free of network traffic.
        if (doTransfer) {
            ClientPacketDistributor.sendToServer(new ArcaneStorageTerminalRecipeTransferPayload(
                    menu.containerId,
                    recipe.id(),
                    maxTransfer));
        }
        // Null tells JEI there is no error, both for the check and for the real transfer.
        return null;
    }
}
