/*
 * Places an arcane workbench, opens its menu with a connected client and follows one shears craft.
 * An empty grid shows no result, light 3 and nothing rendered. Once the shaped ingredients are in,
 * the result appears, the block turns lit at light 10 and three hologram quads render. Taking the
 * result crafts once, uses one ingot per filled cell, turns the block unlit and leaves two quads
 * rendered.
 */
package br.com.pritenix.neoforge.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.client.ArcaneWorkbenchScreen;
import br.com.pritenix.neoforge.block.entity.ArcaneWorkbenchBlockEntity;
import br.com.pritenix.neoforge.menu.ArcaneWorkbenchMenu;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class ArcaneWorkbenchJobTest {
    /**
     * JUnit builds a new instance for each test, so each run gets a fresh world.
     */
    private final TestWorld world = new TestWorld();
    /**
     * The client is bound to the world's player, so client.screen shows the menu that player
     * opens.
     */
    private final Minecraft client = StandInClient.connect(world.player);
    private final BlockPos pos = new BlockPos(2, 64, 0);

    @Test
    void theGridPreviewsAShapedRecipeAndTakingTheResultCraftsOnce() {
        world.place(new ItemStack(NeoForgeItems.ARCANE_WORKBENCH.get()), pos);
        ArcaneWorkbenchMenu menu = world.open(pos);
        world.tick(1);
        assertInstanceOf(ArcaneWorkbenchScreen.class, client.screen);
        assertTrue(menu.getSlot(ArcaneWorkbenchMenu.RESULT_SLOT).getItem().isEmpty());
        assertEquals(3, world.level.getBlockState(pos).getLightEmission());
        assertTrue(StandInClient.renderBlockEntity(pos).isEmpty());

        // Shears: " #" over "# ", placed in the grid's top right corner with a spare ingot.
        world.putInSlot(ArcaneWorkbenchMenu.INPUT_START + 2, new ItemStack(Items.IRON_INGOT, 2));
        world.putInSlot(ArcaneWorkbenchMenu.INPUT_START + 4, new ItemStack(Items.IRON_INGOT));
        world.tick(1);
        assertTrue(menu.getSlot(ArcaneWorkbenchMenu.RESULT_SLOT).getItem().is(Items.SHEARS));
        assertTrue(world.level.getBlockState(pos).getValue(ArcaneWorkbenchBlock.LIT));
        assertEquals(10, world.level.getBlockState(pos).getLightEmission());
        // Two ingredient holograms and the result's, one flat item quad each.
        assertEquals(3, StandInClient.renderBlockEntity(pos).size());

        // A PICKUP click with button 0 on the result slot takes one craft onto the cursor.
        menu.clicked(ArcaneWorkbenchMenu.RESULT_SLOT, 0, ContainerInput.PICKUP, world.player);
        world.tick(1);
        assertEquals(1, menu.getCarried().getCount());
        assertTrue(menu.getCarried().is(Items.SHEARS));
        ArcaneWorkbenchBlockEntity workbench = (ArcaneWorkbenchBlockEntity) world.level.getBlockEntity(pos);
        // Block-entity slots 2 and 4 are the grid cells filled above: one ingot stays in cell 2
        // and cell 4 is empty.
        assertEquals(1, workbench.getItem(2).getCount());
        assertTrue(workbench.getItem(4).isEmpty());
        assertTrue(menu.getSlot(ArcaneWorkbenchMenu.RESULT_SLOT).getItem().isEmpty());
        // The grid no longer matches a recipe, so the block turns unlit.
        assertFalse(world.level.getBlockState(pos).getValue(ArcaneWorkbenchBlock.LIT));
        // The client's copy holds the one ingot left; the shears just crafted show while the craft pulse runs.
        assertEquals(2, StandInClient.renderBlockEntity(pos).size());
    }
}
