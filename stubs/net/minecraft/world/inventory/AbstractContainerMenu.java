// Stand-in for the game's AbstractContainerMenu: slots, full-int data slots, the cursor stack, clicks and change sync.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    @Nullable
    private final MenuType<?> menuType;
    private final List<ContainerData> dataSources = new ArrayList<>();
    private final List<Integer> dataIndices = new ArrayList<>();
    private final List<Integer> remoteData = new ArrayList<>();
    private final List<ItemStack> remoteSlots = new ArrayList<>();
    private ItemStack carried = ItemStack.EMPTY;
    private ItemStack remoteCarried = ItemStack.EMPTY;
    private int stateId;
    @Nullable
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    protected static void checkContainerSize(Container container, int minimum) {
        if (container.getContainerSize() < minimum) {
            throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minimum);
        }
    }

    protected static void checkContainerDataCount(ContainerData data, int minimum) {
        if (data.getCount() < minimum) {
            throw new IllegalArgumentException("Container data count " + data.getCount() + " is smaller than expected " + minimum);
        }
    }

    // The block at the menu's position must still be this block and the player within 8 blocks of it.
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        remoteSlots.add(ItemStack.EMPTY);
        return slot;
    }

    protected void addDataSlots(ContainerData data) {
        for (int index = 0; index < data.getCount(); index++) {
            dataSources.add(data);
            dataIndices.add(index);
            remoteData.add(0);
        }
    }

    public Slot getSlot(int index) {
        return slots.get(index);
    }

    public abstract ItemStack quickMoveStack(Player player, int slotIndex);

    public abstract boolean stillValid(Player player);

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    public void slotsChanged(Container container) {
        broadcastChanges();
    }

    public ItemStack getCarried() {
        return carried;
    }

    public void setCarried(ItemStack stack) {
        carried = stack;
    }

    public int incrementStateId() {
        stateId = stateId + 1 & 32767;
        return stateId;
    }

    public void setSynchronizer(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        sendAllDataToRemote();
    }

    // Sends every slot, the cursor and every data value, whether changed or not.
    public void sendAllDataToRemote() {
        for (int index = 0; index < slots.size(); index++) {
            remoteSlots.set(index, slots.get(index).getItem().copy());
            if (synchronizer != null) {
                synchronizer.sendSlotChange(this, index, remoteSlots.get(index).copy());
            }
        }
        remoteCarried = carried.copy();
        if (synchronizer != null) {
            synchronizer.sendCarriedChange(this, remoteCarried.copy());
        }
        for (int index = 0; index < remoteData.size(); index++) {
            remoteData.set(index, dataValue(index));
            if (synchronizer != null) {
                synchronizer.sendDataChange(this, index, remoteData.get(index));
            }
        }
    }

    // Sends the slots, cursor and data values that differ from what the remote copy last got.
    public void broadcastChanges() {
        for (int index = 0; index < slots.size(); index++) {
            ItemStack current = slots.get(index).getItem();
            if (!ItemStack.matches(remoteSlots.get(index), current)) {
                remoteSlots.set(index, current.copy());
                if (synchronizer != null) {
                    synchronizer.sendSlotChange(this, index, current.copy());
                }
            }
        }
        if (!ItemStack.matches(remoteCarried, carried)) {
            remoteCarried = carried.copy();
            if (synchronizer != null) {
                synchronizer.sendCarriedChange(this, carried.copy());
            }
        }
        for (int index = 0; index < remoteData.size(); index++) {
            int value = dataValue(index);
            if (value != remoteData.get(index)) {
                remoteData.set(index, value);
                if (synchronizer != null) {
                    synchronizer.sendDataChange(this, index, value);
                }
            }
        }
    }

    // Records what the remote copy holds in a slot, so the next broadcast does not resend it.
    public void setRemoteSlot(int slot, ItemStack stack) {
        remoteSlots.set(slot, stack.copy());
    }

    private int dataValue(int index) {
        return dataSources.get(index).get(dataIndices.get(index));
    }

    // Client side: a data value received from the server.
    public void setData(int index, int value) {
        dataSources.get(index).set(dataIndices.get(index), value);
    }

    // Client side: a slot stack received from the server.
    public void setItem(int slot, int stateId, ItemStack stack) {
        slots.get(slot).set(stack);
        this.stateId = stateId;
    }

    public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) {
        return true;
    }

    public void removed(Player player) {
        // The cursor stack always goes back to the inventory in this stub; the game drops it
        // instead for a player removed from the world or disconnected.
        if (!player.level().isClientSide() && !carried.isEmpty()) {
            player.getInventory().placeItemBackInInventory(carried);
            carried = ItemStack.EMPTY;
        }
    }

    // Gives back everything in the container: to the inventory of a living player, else dropped.
    protected void clearContainer(Player player, Container container) {
        for (int slot = 0; slot < container.getContainerSize(); slot++) {
            ItemStack stack = container.removeItemNoUpdate(slot);
            if (stack.isEmpty()) {
                continue;
            }
            if (player.isAlive()) {
                player.getInventory().placeItemBackInInventory(stack);
            } else {
                player.drop(stack, false);
            }
        }
    }

    // Fills matching stacks in [start, end) first, then empty slots that accept the stack.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
                Slot slot = slots.get(reverse ? end - 1 - i : start + i);
                ItemStack target = slot.getItem();
                if (!target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int room = slot.getMaxStackSize(target) - target.getCount();
                    int amount = Math.min(room, stack.getCount());
                    if (amount > 0) {
                        stack.shrink(amount);
                        target.grow(amount);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        // This stub keeps filling further empty slots until the stack is used up; the game places
        // into only the first empty slot that accepts it.
        for (int i = 0; i < end - start && !stack.isEmpty(); i++) {
            Slot slot = slots.get(reverse ? end - 1 - i : start + i);
            if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                int amount = Math.min(slot.getMaxStackSize(stack), stack.getCount());
                slot.setByPlayer(stack.split(amount));
                moved = true;
            }
        }
        return moved;
    }

    // PICKUP: button 0 takes or puts the whole stack, button 1 half / one item; index -999 drops the cursor.
    public void clicked(int slotIndex, int button, ContainerInput input, Player player) {
        switch (input) {
            case PICKUP -> pickup(slotIndex, button, player);
            case QUICK_MOVE -> {
                if (slotIndex < 0 || !slots.get(slotIndex).mayPickup(player)) {
                    return;
                }
                ItemStack moved = quickMoveStack(player, slotIndex);
                while (!moved.isEmpty() && ItemStack.isSameItem(slots.get(slotIndex).getItem(), moved)) {
                    moved = quickMoveStack(player, slotIndex);
                }
            }
            case SWAP -> swapWithHotbar(slotIndex, button, player);
            case CLONE -> {
                if (player.isCreative() && carried.isEmpty() && slotIndex >= 0 && slots.get(slotIndex).hasItem()) {
                    ItemStack source = slots.get(slotIndex).getItem();
                    carried = source.copyWithCount(source.getMaxStackSize());
                }
            }
            case THROW -> {
                if (carried.isEmpty() && slotIndex >= 0) {
                    Slot slot = slots.get(slotIndex);
                    int amount = button == 0 ? 1 : slot.getItem().getCount();
                    ItemStack thrown = slot.safeTake(amount, Integer.MAX_VALUE, player);
                    if (!thrown.isEmpty()) {
                        player.drop(thrown, true);
                    }
                }
            }
            case PICKUP_ALL -> collectAll(slotIndex, player);
        }
    }

    private void pickup(int slotIndex, int button, Player player) {
        if (slotIndex == -999) {
            if (!carried.isEmpty()) {
                player.drop(button == 0 ? carried : carried.split(1), true);
                if (button == 0) {
                    carried = ItemStack.EMPTY;
                }
            }
            return;
        }
        if (slotIndex < 0) {
            return;
        }
        // This stub has no item-specific click handling; the game first lets the slot's item and
        // the carried item claim the click, as bundles do, before these rules.
        Slot slot = slots.get(slotIndex);
        ItemStack inSlot = slot.getItem();
        if (inSlot.isEmpty()) {
            if (!carried.isEmpty()) {
                carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
            }
        } else if (slot.mayPickup(player)) {
            if (carried.isEmpty()) {
                int amount = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                carried = slot.safeTake(amount, Integer.MAX_VALUE, player);
            } else if (slot.mayPlace(carried)) {
                if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                    ItemStack previous = inSlot;
                    slot.setByPlayer(carried);
                    carried = previous;
                }
            } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                ItemStack taken = slot.safeTake(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
        slot.setChanged();
    }

    private void swapWithHotbar(int slotIndex, int button, Player player) {
        // Only hotbar buttons 0 to 8 are accepted here; the game also takes 40, the offhand key,
        // and swaps with the offhand slot.
        if (slotIndex < 0 || button < 0 || button >= 9) {
            return;
        }
        Slot slot = slots.get(slotIndex);
        ItemStack hotbar = player.getInventory().getItem(button);
        ItemStack inSlot = slot.getItem();
        if (!inSlot.isEmpty() && !slot.mayPickup(player) || !hotbar.isEmpty() && !slot.mayPlace(hotbar)) {
            return;
        }
        // An oversized hotbar stack cancels the swap in this stub; the game instead places as many
        // as the slot holds and keeps the rest in the inventory.
        if (!hotbar.isEmpty() && hotbar.getCount() > slot.getMaxStackSize(hotbar)) {
            return;
        }
        ItemStack taken = inSlot.isEmpty() ? ItemStack.EMPTY : slot.safeTake(inSlot.getCount(), Integer.MAX_VALUE, player);
        slot.setByPlayer(hotbar);
        player.getInventory().setItem(button, taken);
    }

    private void collectAll(int slotIndex, Player player) {
        if (slotIndex < 0 || carried.isEmpty() || slots.get(slotIndex).hasItem() && slots.get(slotIndex).mayPickup(player)) {
            return;
        }
        // This stub makes one forward pass that also takes full stacks and ignores the button; the
        // game makes two passes, leaving full stacks for the second, and runs backwards when the
        // button is 1.
        for (Slot slot : slots) {
            if (carried.getCount() >= carried.getMaxStackSize()) {
                break;
            }
            ItemStack stack = slot.getItem();
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, carried)
                    && slot.mayPickup(player) && canTakeItemForPickAll(carried, slot)) {
                ItemStack taken = slot.safeTake(stack.getCount(), carried.getMaxStackSize() - carried.getCount(), player);
                carried.grow(taken.getCount());
            }
        }
    }
}
