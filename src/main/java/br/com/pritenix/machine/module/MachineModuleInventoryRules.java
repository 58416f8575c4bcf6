/*
 * Decides whether a module stack may go into one of a machine's three module slots, and counts
 * installed generic modules of a type. canPlace first checks the item kind and target support,
 * then branches on the slot. The specialization slot takes only specialization modules. The two
 * generic slots take only generic modules and may not hold the same type. Both branches call
 * compatibleWithInstalled, which checks the candidate type against whatever sits in the other
 * module slots, in both directions through areCompatible. Slot indexes come from the caller, so
 * the same rules serve any container layout.
 */
package br.com.pritenix.machine.module;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public final class MachineModuleInventoryRules {
    private MachineModuleInventoryRules() {
    }

    public static boolean canPlace(
            Container inventory,
            int slot,
            int genericOneSlot,
            int genericTwoSlot,
            int specializationSlot,
            MachineModuleTarget target,
            ItemStack stack) {
        // An empty stack, a non-module item, or a module that does not list this machine target is
        // refused before any slot logic runs.
        if (stack.isEmpty() || !(stack.getItem() instanceof MachineModuleItem module) || !module.supports(target)) {
            return false;
        }

        if (slot == specializationSlot) {
            if (module.category() != MachineModuleCategory.SPECIALIZATION) {
                return false;
            }
            return compatibleWithInstalled(
                    inventory,
                    slot,
                    genericOneSlot,
                    genericTwoSlot,
                    specializationSlot,
                    module.type());
        }

        // Any slot index other than the three module slots is refused.
        if (slot != genericOneSlot && slot != genericTwoSlot) {
            return false;
        }
        if (module.category() != MachineModuleCategory.GENERIC) {
            return false;
        }
        if (!compatibleWithInstalled(inventory, slot, genericOneSlot, genericTwoSlot, specializationSlot, module.type())) {
            return false;
        }

        // The two generic slots may not hold the same module type.
        int otherSlot = slot == genericOneSlot ? genericTwoSlot : genericOneSlot;
        ItemStack otherStack = inventory.getItem(otherSlot);
        return otherStack.isEmpty()
                || !(otherStack.getItem() instanceof MachineModuleItem otherModule)
                || otherModule.type() != module.type();
    }

    public static int installedCount(
            Container inventory,
            int genericOneSlot,
            int genericTwoSlot,
            MachineModuleType type) {
        // Both generic slots are summed and clamped to the generic stack size, e.g. stacks of 3
        // and 4 of one type would give 7 and return 5.
        int count = countInSlot(inventory, genericOneSlot, type) + countInSlot(inventory, genericTwoSlot, type);
        return Math.min(MachineModuleCategory.GENERIC.maximumStackSize(), count);
    }

    public static boolean areCompatible(MachineModuleType first, MachineModuleType second) {
        // Checked in both directions, so a rule declared on either type is enough to reject the
        // pair.
        return !first.isIncompatibleWith(second) && !second.isIncompatibleWith(first);
    }

    private static boolean compatibleWithInstalled(
            Container inventory,
            int targetSlot,
            int genericOneSlot,
            int genericTwoSlot,
            int specializationSlot,
            MachineModuleType candidate) {
        return compatibleWithSlot(inventory, targetSlot, genericOneSlot, candidate)
                && compatibleWithSlot(inventory, targetSlot, genericTwoSlot, candidate)
                && compatibleWithSlot(inventory, targetSlot, specializationSlot, candidate);
    }

    private static boolean compatibleWithSlot(
            Container inventory,
            int targetSlot,
            int installedSlot,
            MachineModuleType candidate) {
        // The slot being replaced does not count against the candidate.
        if (targetSlot == installedSlot) {
            return true;
        }
        ItemStack installedStack = inventory.getItem(installedSlot);
        // A slot without a module item never blocks the candidate.
        return !(installedStack.getItem() instanceof MachineModuleItem installed)
                || areCompatible(candidate, installed.type());
    }

    private static int countInSlot(Container inventory, int slot, MachineModuleType type) {
        ItemStack stack = inventory.getItem(slot);
        // Gives the whole stack count when the slot holds the given type, otherwise zero.
        return stack.getItem() instanceof MachineModuleItem module && module.type() == type
                ? stack.getCount()
                : 0;
    }
}
