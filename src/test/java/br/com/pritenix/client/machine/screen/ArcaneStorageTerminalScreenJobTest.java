/*
 * Tests the storage terminal screen end to end. A container holding two item kinds and a powered
 * terminal are placed, and the terminal is opened. The test then reads the items the screen draws,
 * types a search that the server filters, and clicks the remaining stack to pull it out of
 * storage. The listed() helper reads the drawn item stacks, so each check reflects what the client
 * last received from the server.
 */
package br.com.pritenix.client.machine.screen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.ArcaneStorageTerminalTuning;
import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.machine.menu.ArcaneStorageTerminalMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class ArcaneStorageTerminalScreenJobTest {
    private final TestWorld world = new TestWorld();
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void theTerminalScreenListsNetworkItemsSearchesOnTheServerAndTakesAnItemOut() {
        BlockPos container = new BlockPos(4, 64, -4);
        BlockPos terminal = new BlockPos(4, 64, 0);
        world.place(new ItemStack(TechnologyItems.ARCANE_CONTAINER.get()), container);
        // Raw iron goes in first and the ingots second, which is the order the screen is expected
        // to list them in and which puts the ingots in storage slot 1.
        world.insertItem(container, Direction.UP, new ItemStack(Items.RAW_IRON, 10));
        world.insertItem(container, Direction.UP, new ItemStack(Items.IRON_INGOT, 2));
        world.place(new ItemStack(TechnologyItems.ARCANE_STORAGE_TERMINAL.get()), terminal);
        // The terminal is filled to its full energy capacity before it is opened, unlike the
        // unpowered terminal that the other screen test opens.
        world.insertArcaneEnergy(terminal, ArcaneStorageTerminalTuning.ENERGY_CAPACITY);
        world.tick(1);
        world.use(ItemStack.EMPTY, terminal, Direction.UP);
        world.tick(1);
        assertInstanceOf(ArcaneStorageTerminalScreen.class, client.screen);
        assertEquals(List.of(Items.RAW_IRON, Items.IRON_INGOT), listed());

        // Clicks the search field, found by its hint text, and types into it. The tick that
        // follows lets the server return the filtered list.
        StandInClient.click("screen.arcane_realms.arcane_storage_terminal.search_hint", 0, false);
        StandInClient.type("ingot");
        world.tick(1);
        assertEquals(List.of(Items.IRON_INGOT), listed());

        // After the filter the ingots are the only drawn item, so the first drawn item is their
        // slot.
        GuiGraphicsExtractor.Item ingots = StandInClient.draw(0, 0).items.getFirst();
        // An offset of +8 on both axes clicks the middle of the 16-pixel item icon with the left
        // button.
        client.screen.mouseClicked(new MouseButtonEvent(ingots.x() + 8, ingots.y() + 8, 0), false);
        ArcaneStorageTerminalMenu menu = (ArcaneStorageTerminalMenu) client.player.containerMenu;
        // The whole stack of 2 becomes the carried stack, so the click takes every ingot at once.
        assertTrue(menu.getCarried().is(Items.IRON_INGOT));
        assertEquals(2, menu.getCarried().getCount());
        ArcaneContainerBlockEntity storage = (ArcaneContainerBlockEntity) world.level.getBlockEntity(container);
        // Storage slot 1 held the ingots and is empty once all 2 have been taken.
        assertTrue(storage.getItem(1).isEmpty());
    }

    /** The items the screen draws in its network slots, in order. */
    private List<Item> listed() {
        return StandInClient.draw(0, 0).items.stream().map(item -> item.stack().getItem()).toList();
    }
}
