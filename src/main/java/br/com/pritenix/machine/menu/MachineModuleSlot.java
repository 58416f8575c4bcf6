/*
 * Holds one module slot of a machine menu, together with the container indices of that machine's
 * two generic slots and its specialization slot, and a target machine type. Placement checks pass
 * all of these to MachineModuleInventoryRules, and the owning menu controls visibility through a
 * supplier.
 */
package br.com.pritenix.machine.menu;

import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleTarget;

import java.util.function.BooleanSupplier;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MachineModuleSlot extends Slot {
    public static final int SLOT_SIZE = 16;
    public static final int FIRST_GENERIC_X = 80;
    public static final int SECOND_GENERIC_X = 106;
    public static final int SPECIALIZATION_X = 177;
    public static final int SLOT_Y = 61;
    /**
     * (80 + 106 + 16) / 2 = 101, halfway between the first slot's left edge and the second slot's
     * right edge.
     */
    public static final int GENERIC_CENTER_X = (FIRST_GENERIC_X + SECOND_GENERIC_X + SLOT_SIZE) / 2;
    /**
     * 177 + 8 = 185, the horizontal center of the specialization slot.
     */
    public static final int SPECIALIZATION_CENTER_X = SPECIALIZATION_X + SLOT_SIZE / 2;
    public static final int GROUP_DIVIDER_X = 143;

    private final int firstGenericSlot;
    private final int secondGenericSlot;
    private final int specializationSlot;
    private final MachineModuleTarget machine;
    /**
     * Evaluated on each isActive call, so visibility follows the owning menu's state without any
     * extra updates.
     */
    private final BooleanSupplier active;

    public MachineModuleSlot(Container container, int slot, int x, int y, int firstGenericSlot, int secondGenericSlot, int specializationSlot,
            MachineModuleTarget machine, BooleanSupplier active) {
        super(container, slot, x, y);
        this.firstGenericSlot = firstGenericSlot;
        this.secondGenericSlot = secondGenericSlot;
        this.specializationSlot = specializationSlot;
        this.machine = machine;
        this.active = active;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return MachineModuleInventoryRules.canPlace(container, getContainerSlot(), firstGenericSlot, secondGenericSlot,
                specializationSlot, machine, stack);
    }

    public boolean isActive() {
        return active.getAsBoolean();
    }

    /**
     * Compares this slot's container index, not its menu index, with the configured specialization
     * index.
     */
    public boolean isSpecializationSlot() {
        return getContainerSlot() == specializationSlot;
    }

    public boolean isGenericSlot() {
        return getContainerSlot() == firstGenericSlot || getContainerSlot() == secondGenericSlot;
    }

    public MachineModuleTarget machineTarget() {
        return machine;
    }
}
