// Stand-in for the game's Slot: one container slot shown in a menu, with its placement and pickup rules.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    public final Container container;
    public int index;
    public final int x;
    public final int y;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.x = x;
        this.y = y;
    }

    // Called with the stack left behind and the stack before a shift-click; the difference counts as taken.
    public void onQuickCraft(ItemStack remaining, ItemStack original) {
        int taken = original.getCount() - remaining.getCount();
        if (taken > 0) {
            onQuickCraft(original, taken);
        }
    }

    protected void onQuickCraft(ItemStack stack, int amount) {
    }

    public void onTake(Player player, ItemStack stack) {
        setChanged();
    }

    public boolean mayPlace(ItemStack stack) {
        return container.canPlaceItem(slot, stack);
    }

    public ItemStack getItem() {
        return container.getItem(slot);
    }

    public boolean hasItem() {
        return !getItem().isEmpty();
    }

    public void setByPlayer(ItemStack stack) {
        set(stack);
    }

    public void set(ItemStack stack) {
        container.setItem(slot, stack);
        setChanged();
    }

    public void setChanged() {
        container.setChanged();
    }

    public int getMaxStackSize() {
        return container.getMaxStackSize();
    }

    public int getMaxStackSize(ItemStack stack) {
        return Math.min(getMaxStackSize(), stack.getMaxStackSize());
    }

    public ItemStack remove(int amount) {
        return container.removeItem(slot, amount);
    }

    public boolean mayPickup(Player player) {
        return true;
    }

    public boolean isActive() {
        return true;
    }

    // True for slots whose stack is a preview rather than real contents (a crafting result).
    public boolean isFake() {
        return false;
    }

    public boolean allowModification(Player player) {
        return mayPickup(player) && mayPlace(getItem());
    }

    public int getContainerSlot() {
        return slot;
    }

    // Takes up to amount (at most what the slot holds) if the player may pick it up; EMPTY otherwise.
    public ItemStack safeTake(int amount, int limit, Player player) {
        if (!mayPickup(player) || !allowModification(player) && limit < getItem().getCount()) {
            return ItemStack.EMPTY;
        }
        ItemStack taken = remove(Math.min(amount, limit));
        if (!taken.isEmpty()) {
            if (getItem().isEmpty()) {
                setByPlayer(ItemStack.EMPTY);
            }
            onTake(player, taken);
        }
        return taken;
    }

    // Puts up to amount of stack into the slot (merging with a matching stack); returns what is left.
    public ItemStack safeInsert(ItemStack stack, int amount) {
        if (stack.isEmpty() || !mayPlace(stack)) {
            return stack;
        }
        ItemStack current = getItem();
        int room = getMaxStackSize(stack) - (current.isEmpty() ? 0 : current.getCount());
        int moved = Math.min(Math.min(amount, stack.getCount()), room);
        if (moved <= 0) {
            return stack;
        }
        if (current.isEmpty()) {
            setByPlayer(stack.split(moved));
        } else if (ItemStack.isSameItemSameComponents(current, stack)) {
            stack.shrink(moved);
            current.grow(moved);
            setByPlayer(current);
        }
        return stack;
    }
}
