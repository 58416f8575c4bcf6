// Stand-in for the game's player Inventory: 36 main slots (0-8 hotbar), then feet, legs, chest, head and offhand (36-40).
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        // An out-of-range slot is ignored here, while the game's inventory throws
        // IllegalArgumentException for it.
        if (slot >= 0 && slot < SELECTION_SIZE) {
            selected = slot;
        }
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    // Tops up matching stacks first, then fills empty main slots; the given stack shrinks by what was taken.
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int before = stack.getCount();
        // Only main slots 0 to 35 are searched, in order, in this stub; the game first tops up the
        // stack in the selected slot and then the offhand before the rest.
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack stored = items.get(slot);
            if (!stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, stack)) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stored) - stored.getCount());
                if (moved > 0) {
                    stored.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), getMaxStackSize(stack));
                items.set(slot, stack.copyWithCount(moved));
                stack.shrink(moved);
            }
        }
        if (stack.getCount() != before) {
            setChanged();
            return true;
        }
        return false;
    }

    // What does not fit is dropped at the player's feet.
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) {
            player.drop(stack, false);
        }
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + equipment.size();
    }

    @Override
    public boolean isEmpty() {
        return items.stream().allMatch(ItemStack::isEmpty) && equipment.stream().allMatch(ItemStack::isEmpty);
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            return items.get(slot);
        }
        return slot >= INVENTORY_SIZE && slot < getContainerSize() ? equipment.get(slot - INVENTORY_SIZE) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack removed = slot < INVENTORY_SIZE
                ? ContainerHelper.removeItem(items, slot, amount)
                : ContainerHelper.removeItem(equipment, slot - INVENTORY_SIZE, amount);
        if (!removed.isEmpty()) {
            setChanged();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack removed = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            equipment.set(slot - INVENTORY_SIZE, stack);
        }
        setChanged();
    }

    // Nothing watches the player inventory for changes in this stand-in.
    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return player == this.player;
    }

    @Override
    public void clearContent() {
        items.clear();
        equipment.clear();
        setChanged();
    }
}
