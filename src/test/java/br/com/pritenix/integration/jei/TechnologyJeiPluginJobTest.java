package br.com.pritenix.integration.jei;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.client.machine.screen.CrusherScreen;
import br.com.pritenix.client.recipe.MachineClientRecipeCache;
import br.com.pritenix.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.registry.TechnologyBlocks;
import br.com.pritenix.machine.registry.TechnologyItems;
import br.com.pritenix.machine.registry.TechnologyMenuTypes;
import br.com.pritenix.recipe.CrusherRecipe;
import java.util.List;
import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.gui.handlers.IGuiClickableArea;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeHolder;
import org.junit.jupiter.api.Test;
import standin.StandInClient;
import standin.StandInJei;

class TechnologyJeiPluginJobTest {
    private final TestWorld world = new TestWorld();
    /**
     * The recipe cache is read right after this connection with no other setup, so the recipes are
     * expected to be present as soon as the client is connected.
     */
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void theReceivedRecipesFillJeisCategoriesAndLeaveWithTheServer() {
        assertEquals(3, MachineClientRecipeCache.crushingRecipes().size());
        StandInJei jei = StandInJei.start();

        // The categories are compared as an ordered list, so the order in which they are
        // registered is part of what is checked.
        assertEquals(List.of(TechnologyJeiPlugin.CRUSHING, TechnologyJeiPlugin.ENERGIZING, TechnologyJeiPlugin.CRYSTAL_GROWING),
                List.copyOf(jei.categories.keySet()));
        assertEquals(MachineClientRecipeCache.crushingRecipes(), jei.recipes.get(TechnologyJeiPlugin.CRUSHING));
        assertEquals(MachineClientRecipeCache.energizingRecipes(), jei.recipes.get(TechnologyJeiPlugin.ENERGIZING));
        assertEquals(MachineClientRecipeCache.crystalGrowingRecipes(), jei.recipes.get(TechnologyJeiPlugin.CRYSTAL_GROWING));
        assertEquals(List.of(TechnologyBlocks.ARCANE_FURNACE.get()), jei.craftingStations.get(RecipeTypes.BLASTING));
        assertEquals(List.of(TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get()), jei.craftingStations.get(RecipeTypes.CRAFTING));
        assertEquals(List.of(new StandInJei.SlotRangeTransfer(CrusherMenu.class, TechnologyMenuTypes.CRUSHER.get(), 0, 1, 6, 36)),
                jei.transferHandlers.get(TechnologyJeiPlugin.CRUSHING));

        // Iron ore also yields gold dust every fourth crush: the category shows it as a second output.
        RecipeHolder<CrusherRecipe> ironOre = MachineClientRecipeCache.crushingRecipes().stream()
                .filter(recipe -> recipe.id().identifier().getPath().equals("iron_dust_from_iron_ore")).findFirst().orElseThrow();
        // The third layout slot holds that second output, and its tooltip key carries the
        // one-in-four chance from the comment above.
        StandInJei.Slot beneficiation = jei.layout(TechnologyJeiPlugin.CRUSHING, ironOre).slots.get(2);
        assertTrue(beneficiation.stacks.getFirst().is(TechnologyItems.GOLD_DUST.get()));
        assertEquals("jei.arcane_realms.crushing.beneficiation[4]", beneficiation.tooltip().getFirst().getString());

        world.place(new ItemStack(TechnologyItems.CRUSHER.get()), new BlockPos(2, 64, 0));
        world.use(ItemStack.EMPTY, new BlockPos(2, 64, 0), Direction.UP);
        AbstractContainerScreen<?> crusher = assertInstanceOf(CrusherScreen.class, client.screen);
        IGuiClickableArea area = jei.clickableAreas(crusher).iterator().next();
        // The area sits at 82,45 on the crusher screen and opens the crushing category.
        assertEquals(List.of(82, 45, TechnologyJeiPlugin.CRUSHING), List.of(area.x(), area.y(), area.recipeTypes().getFirst()));
        // Once the FE control is clicked, the screen no longer offers the area, so the area
        // depends on what the screen is showing.
        StandInClient.click("FE", 0, false);
        assertTrue(jei.clickableAreas(crusher).isEmpty());

        // Disconnecting clears the client recipe cache, so recipes do not outlive the connection.
        StandInClient.disconnect();
        assertTrue(MachineClientRecipeCache.crushingRecipes().isEmpty());
        assertTrue(MachineClientRecipeCache.crystalGrowingRecipes().isEmpty());
    }

    @Test
    void theTerminalTransferHandlerAsksTheServerToCraftFromTheNetworkOnlyWhenPowered() {
        BlockPos container = new BlockPos(4, 64, -4);
        BlockPos terminal = new BlockPos(4, 64, 0);
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        world.insertItem(container, Direction.UP, new ItemStack(Items.IRON_INGOT, 2));
        world.place(new ItemStack(TechnologyItems.ARCANE_STORAGE_TERMINAL.get()), terminal);
        world.use(ItemStack.EMPTY, terminal, Direction.UP);
        world.tick(1);
        StandInJei jei = StandInJei.start();
        RecipeHolder<?> shears = world.server.getRecipeManager()
                .byKey(ResourceKey.create(Registries.RECIPE, Identifier.fromNamespaceAndPath("minecraft", "shears"))).orElseThrow();
        ArcaneStorageTerminalMenu menu = (ArcaneStorageTerminalMenu) client.player.containerMenu;
        // While the terminal stores no energy, the transfer comes back as a user error rather than
        // a craft.
        assertInstanceOf(StandInJei.UserError.class, jei.transfer(RecipeTypes.CRAFTING, shears, menu, client.player, false));

        // Filling the terminal to ENERGY_CAPACITY powers it, and the tick that follows lets the
        // charge take effect before the transfer is tried again.
        world.insertArcaneEnergy(terminal, ArcaneStorageTerminalTuning.ENERGY_CAPACITY);
        world.tick(1);
        // A null result with the transfer flag set means the request was accepted. The crafted
        // item appears only after another server tick.
        assertNull(jei.transfer(RecipeTypes.CRAFTING, shears, menu, client.player, true));
        world.tick(1);
        // The terminal menu places the crafted shears in slot 40, and the two iron ingots come
        // from the container on the network.
        assertTrue(menu.getSlot(40).getItem().is(Items.SHEARS));
    }
}
