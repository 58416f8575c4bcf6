/*
 * Runs the arcane furnace in a test world, with energy and raw items inserted through its top
 * face. Each item takes a fixed number of processing ticks at a fixed energy per tick. The second
 * test opens the menu and installs a specialization module on the modules page. It shows that
 * blasting and smoking recipes then run at the specialized speed, and that stored experience is
 * paid as orbs when the output is taken.
 */
package br.com.pritenix.machine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.machine.registry.TechnologyItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

class ArcaneFurnaceJobTest {
    private final TestWorld world = new TestWorld();
    private final BlockPos pos = new BlockPos(2, 64, 0);

    @Test
    void smeltsRawIronByTheVanillaSmeltingRecipe() {
        world.place(new ItemStack(TechnologyItems.ARCANE_FURNACE.get()), pos);
        world.insertEnergy(pos, Direction.UP, ArcaneFurnaceTuning.CAPACITY);
        world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_IRON, 2));
        // Two items at PROCESSING_TICKS each, so exactly enough ticks to finish both.
        world.tick(2 * ArcaneFurnaceTuning.PROCESSING_TICKS);

        ArcaneFurnaceBlockEntity furnace = (ArcaneFurnaceBlockEntity) world.level.getBlockEntity(pos);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).is(Items.IRON_INGOT));
        assertEquals(2, furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).getCount());
        // The energy left equals capacity minus the ticks spent processing times ENERGY_PER_TICK.
        assertEquals(ArcaneFurnaceTuning.CAPACITY - 2 * ArcaneFurnaceTuning.PROCESSING_TICKS * ArcaneFurnaceTuning.ENERGY_PER_TICK,
                furnace.dataAccess().get(ArcaneFurnaceBlockEntity.DATA_ENERGY));
    }

    @Test
    void blastsAndSmokesWithItsSpecializationsAndPaysTheStoredExperienceWhenTheOutputIsTaken() {
        world.place(new ItemStack(TechnologyItems.ARCANE_FURNACE.get()), pos);
        world.insertEnergy(pos, Direction.UP, ArcaneFurnaceTuning.CAPACITY);
        ArcaneFurnaceMenu menu = world.open(pos);
        // Slot 4 is the module slot while the modules page is shown, so the page is switched
        // before the module is put in.
        menu.clickMenuButton(world.player, ArcaneFurnaceMenu.PAGE_MODULES);
        world.putInSlot(4, new ItemStack(TechnologyItems.ARCANE_BLAST_FURNACE_SPECIALIZATION.get()));
        world.insertItem(pos, Direction.UP, new ItemStack(Items.RAW_GOLD, 2));
        world.tick(2 * ArcaneFurnaceTuning.SPECIALIZED_PROCESSING_TICKS);

        menu.clickMenuButton(world.player, ArcaneFurnaceMenu.PAGE_MAIN);
        // Back on the main page, slot 1 is the output, and picking it up pays out the stored
        // experience.
        menu.clicked(1, 0, ContainerInput.PICKUP, world.player);
        assertTrue(menu.getCarried().is(Items.GOLD_INGOT));
        assertEquals(2, menu.getCarried().getCount());
        int experience = world.level.getEntitiesOfClass(ExperienceOrb.class, new AABB(pos).inflate(8)).stream()
                .mapToInt(ExperienceOrb::getValue).sum();
        // The orbs near the furnace add up to 2 experience for the two smelted raw gold.
        assertEquals(2, experience);

        menu.clickMenuButton(world.player, ArcaneFurnaceMenu.PAGE_MODULES);
        // Emptying the carried stack lets the next click pick up the blast module from slot 4
        // before the culinary module takes its place.
        menu.setCarried(ItemStack.EMPTY);
        menu.clicked(4, 0, ContainerInput.PICKUP, world.player);
        world.putInSlot(4, new ItemStack(TechnologyItems.ARCANE_CULINARY_CHAMBER_SPECIALIZATION.get()));
        world.insertItem(pos, Direction.UP, new ItemStack(Items.BEEF));
        // With the culinary module installed, one specialized processing time is enough to turn
        // the beef into cooked beef.
        world.tick(ArcaneFurnaceTuning.SPECIALIZED_PROCESSING_TICKS);
        ArcaneFurnaceBlockEntity furnace = (ArcaneFurnaceBlockEntity) world.level.getBlockEntity(pos);
        assertTrue(furnace.getItem(ArcaneFurnaceBlockEntity.SLOT_OUTPUT).is(Items.COOKED_BEEF));
    }
}
