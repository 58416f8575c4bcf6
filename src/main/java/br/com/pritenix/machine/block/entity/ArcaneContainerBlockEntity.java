/*
 * A block entity holding a fixed number of item slots, each capped by
 * ArcaneContainerTuning.SLOT_CAPACITY rather than by the item's own stack limit. It acts as a
 * vanilla WorldlyContainer, as a menu provider, and as an arcane storage node that registers with
 * ArcaneStorageNodeIndex on server load so that terminals can find it. Item changes go through
 * markInventoryChanged to setChanged, which on the server also notifies comparator-reading
 * neighbours. Transfers made through the NeoForge wrapper are batched by a commit journal that
 * runs the same path when the transaction commits. An openers counter drives the block's OPEN
 * property and chime sounds on the server, and clientTick eases a rendered lift offset toward that
 * property.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.ArcaneContainerTuning;
import br.com.pritenix.machine.arcane.ArcaneStorageNode;
import br.com.pritenix.machine.arcane.ArcaneStorageNodeIndex;
import br.com.pritenix.machine.block.ArcaneContainerBlock;
import br.com.pritenix.machine.menu.ArcaneContainerMenu;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ContainerOpenersCounter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class ArcaneContainerBlockEntity extends BlockEntity implements WorldlyContainer, MenuProvider,
        ArcaneStorageNode {
    private static final String STORAGE_VERSION_KEY = "StorageVersion";
    private static final String ITEMS_KEY = "ArcaneItems";
    private static final String SLOT_KEY = "Slot";
    private static final String ITEM_KEY = "Item";
    private static final String COUNT_KEY = "Count";
    /**
     * loadAdditional treats a missing version as 1 and keeps no items when the saved version
     * differs from this one.
     */
    private static final int STORAGE_VERSION = 1;
    /**
     * One shared array listing slots 0 to SLOT_COUNT-1, returned for every face.
     */
    private static final int[] ALL_SLOTS = createAllSlots();

    /**
     * This list is replaced wholesale on load, so code must not hold a reference to it across a
     * load.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(ArcaneContainerTuning.SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Holds one wrapper per face, created lazily by itemsFor and reused on later calls.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Transfers record a snapshot here through onTransfer, and the callback marks the inventory
     * changed when the transaction commits.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);
    /**
     * This counter is a plain field and is not saved, so after a load it counts no openers even if
     * the block state still says OPEN.
     */
    private final ContainerOpenersCounter openersCounter = new ContainerOpenersCounter() {
        @Override
        protected void onOpen(Level level, BlockPos pos, BlockState state) {
            setOpenState(level, state, true);
            playOpenSound(level);
        }

        @Override
        protected void onClose(Level level, BlockPos pos, BlockState state) {
            setOpenState(level, state, false);
            playCloseSound(level);
        }

        @Override
        protected void openerCountChanged(Level level, BlockPos pos, BlockState state, int previousCount, int newCount) {
            // Neighbours reading the output signal are refreshed whenever the number of openers
            // changes.
            level.updateNeighbourForOutputSignal(pos, state.getBlock());
        }

        @Override
        public boolean isOwnContainer(Player player) {
            // A player counts only when their open menu is an ArcaneContainerMenu backed by this
            // exact instance, compared by reference.
            return player.containerMenu instanceof ArcaneContainerMenu menu
                    && menu.container() == ArcaneContainerBlockEntity.this;
        }
    };

    /**
     * Client-only animation state in pixels. Progress starts at 1 with target closed, so a closed
     * block sits at 0 and a block first seen open animates up from 0.
     */
    private float previousClientLiftUnits;
    private float clientLiftUnits;
    private float clientTransitionStartUnits;
    private float clientTransitionProgress = 1.0F;
    private boolean clientTargetOpen;

    public ArcaneContainerBlockEntity(BlockPos pos, BlockState blockState) {
        super(TechnologyBlockEntities.ARCANE_CONTAINER.get(), pos, blockState);
    }

    /**
     * Server-side registration makes the container discoverable. Because the openers counter is
     * not persisted, a state loaded as OPEN gets a block tick scheduled one tick later.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (level instanceof ServerLevel serverLevel) {
            ArcaneStorageNodeIndex.register(serverLevel, this);
        }
        if (level != null && !level.isClientSide()
                && getBlockState().hasProperty(ArcaneContainerBlock.OPEN)
                && getBlockState().getValue(ArcaneContainerBlock.OPEN)) {
            level.scheduleTick(worldPosition, getBlockState().getBlock(), 1);
        }
    }

    /**
     * Eases the lift toward the OPEN property. When the target flips, the transition restarts from
     * the current lift, so reversing mid-way does not jump. For example, closing from 6 units when
     * the closing curve over LIFT_UNITS gives 0.5 yields 3 units.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ArcaneContainerBlockEntity container) {
        // Kept for the partial-tick interpolation in liftOffset.
        container.previousClientLiftUnits = container.clientLiftUnits;
        boolean targetOpen = state.hasProperty(ArcaneContainerBlock.OPEN)
                && state.getValue(ArcaneContainerBlock.OPEN);
        if (targetOpen != container.clientTargetOpen) {
            container.clientTargetOpen = targetOpen;
            container.clientTransitionStartUnits = container.clientLiftUnits;
            container.clientTransitionProgress = 0.0F;
        }
        // Once the transition is done, this pins the lift to the exact end value.
        if (container.clientTransitionProgress >= 1.0F) {
            container.clientLiftUnits = targetOpen ? ArcaneContainerTuning.LIFT_UNITS : 0.0F;
            return;
        }
        int duration = targetOpen ? ArcaneContainerTuning.OPEN_TICKS : ArcaneContainerTuning.CLOSE_TICKS;
        // With a duration of 4 ticks, progress goes 0.25, 0.5, 0.75, 1.0. The min keeps float sums
        // from passing 1.
        container.clientTransitionProgress = Math.min(1.0F, container.clientTransitionProgress + 1.0F / duration);
        if (targetOpen) {
            // The opening curve divided by LIFT_UNITS is used as a blend weight between the start
            // lift and the full lift.
            float factor = ArcaneContainerTuning.openingLiftUnits(container.clientTransitionProgress) / ArcaneContainerTuning.LIFT_UNITS;
            container.clientLiftUnits = container.clientTransitionStartUnits
                    + ((ArcaneContainerTuning.LIFT_UNITS - container.clientTransitionStartUnits) * factor);
        } else {
            float factor = ArcaneContainerTuning.closingLiftUnits(container.clientTransitionProgress) / ArcaneContainerTuning.LIFT_UNITS;
            // Closing scales the start lift down by the closing curve's weight.
            container.clientLiftUnits = container.clientTransitionStartUnits * factor;
        }
        // Snaps to the exact end value on the last step, so float error cannot leave a small gap.
        if (container.clientTransitionProgress >= 1.0F) {
            container.clientLiftUnits = targetOpen ? ArcaneContainerTuning.LIFT_UNITS : 0.0F;
        }
    }

    /**
     * Blends the previous and current lift by partialTicks. A previous lift of 4, a current lift
     * of 8 and a partial tick of 0.5 give 6 pixels, or 0.375 blocks.
     */
    public float liftOffset(float partialTicks) {
        float units = previousClientLiftUnits + ((clientLiftUnits - previousClientLiftUnits) * partialTicks);
        // Lift is tracked in pixels; 16 pixels make one block.
        return units / 16.0F;
    }

    /**
     * A null side gets no handler. Each real side gets a cached WorldlyContainerWrapper that works
     * through this container's face rules.
     */
    public @Nullable ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    @Override
    public BlockPos arcaneStoragePosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneStorageLoaded() {
        // Reports loaded only while in a level, the chunk is present and the entity is not
        // removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public Container arcaneStorageInventory() {
        return this;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is reset before reading, so any slot missing from the saved list ends up empty.
        items = NonNullList.withSize(ArcaneContainerTuning.SLOT_COUNT, ItemStack.EMPTY);
        int storageVersion = input.getIntOr(STORAGE_VERSION_KEY, 1);
        if (storageVersion != STORAGE_VERSION) {
            return;
        }
        // Entries with an out-of-range slot, an empty item or a count of zero or less are skipped.
        // A later entry for the same slot overwrites an earlier one, and counts above
        // SLOT_CAPACITY are cut down to it.
        for (ValueInput entry : input.childrenListOrEmpty(ITEMS_KEY)) {
            int slot = entry.getIntOr(SLOT_KEY, -1);
            int count = entry.getIntOr(COUNT_KEY, 0);
            ItemStack prototype = entry.read(ITEM_KEY, ItemStack.CODEC).orElse(ItemStack.EMPTY);
            if (slot >= 0 && slot < items.size() && !prototype.isEmpty() && count > 0) {
                items.set(slot, prototype.copyWithCount(Math.min(count, ArcaneContainerTuning.SLOT_CAPACITY)));
            }
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(STORAGE_VERSION_KEY, STORAGE_VERSION);
        ValueOutput.ValueOutputList savedItems = output.childrenList(ITEMS_KEY);
        for (int slot = 0; slot < items.size(); slot++) {
            ItemStack stack = items.get(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // Only non-empty slots are written, each with its index.
            ValueOutput entry = savedItems.addChild();
            entry.putInt(SLOT_KEY, slot);
            // The codec only ever sees a single item. The real count, which may exceed the item's
            // usual limit, is stored in its own int.
            entry.store(ITEM_KEY, ItemStack.CODEC, stack.copyWithCount(1));
            entry.putInt(COUNT_KEY, stack.getCount());
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.arcane_container");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new ArcaneContainerMenu(containerId, inventory, this,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public int getContainerSize() {
        return ArcaneContainerTuning.SLOT_COUNT;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        // An out-of-range slot returns EMPTY instead of throwing. In-range slots return the live
        // stored stack, not a copy.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= items.size() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = items.get(slot);
        if (stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // split shrinks the live stack and returns the part taken. From 100 items with an amount
        // of 30, it returns 30 and leaves 70.
        ItemStack removed = stack.split(amount);
        // A drained slot is set back to the shared EMPTY constant.
        if (stack.isEmpty()) {
            items.set(slot, ItemStack.EMPTY);
        }
        markInventoryChanged();
        return removed;
    }

    /**
     * Unlike removeItem, this does not mark the entity changed.
     */
    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= items.size()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = items.get(slot);
        items.set(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= items.size()) {
            return;
        }
        ItemStack stored = stack;
        // A stack over capacity is stored as a copy cut to capacity, and the caller's stack is
        // left unchanged. A stack within capacity is stored by reference.
        if (!stored.isEmpty() && stored.getCount() > getMaxStackSize(stored)) {
            stored = stored.copyWithCount(getMaxStackSize(stored));
        }
        items.set(slot, stored);
        markInventoryChanged();
    }

    @Override
    public int getMaxStackSize() {
        return ArcaneContainerTuning.SLOT_CAPACITY;
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        return ArcaneContainerTuning.SLOT_CAPACITY;
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // NonNullList.clear refills every slot with EMPTY and keeps the size.
        items.clear();
        markInventoryChanged();
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // A slot accepts an item when it is empty or already holds the same item with the same
        // components.
        if (slot < 0 || slot >= items.size() || stack.isEmpty()) {
            return false;
        }
        ItemStack stored = items.get(slot);
        return stored.isEmpty() || ItemStack.isSameItemSameComponents(stored, stack);
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return ALL_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // Insertion without a face is refused, even when canPlaceItem would allow it.
        return direction != null && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Extraction is allowed from any in-range slot, whatever the face or stack.
        return slot >= 0 && slot < items.size();
    }

    @Override
    public void startOpen(ContainerUser user) {
        if (level == null || isRemoved()) {
            return;
        }
        // The counter opens the block and plays the sound when the count first rises.
        openersCounter.incrementOpeners(user.getLivingEntity(), level, worldPosition, getBlockState(),
                user.getContainerInteractionRange());
    }

    @Override
    public void stopOpen(ContainerUser user) {
        if (level == null || isRemoved()) {
            return;
        }
        openersCounter.decrementOpeners(user.getLivingEntity(), level, worldPosition, getBlockState());
    }

    public List<ContainerUser> getEntitiesWithContainerOpen() {
        return level == null ? List.of() : openersCounter.getEntitiesWithContainerOpen(level, worldPosition);
    }

    /**
     * After rechecking, this forces the block closed if no opener remains but the state still says
     * OPEN. That covers a state loaded as open with nothing counted.
     */
    public void recheckOpeners() {
        if (level == null || isRemoved()) {
            return;
        }
        openersCounter.recheckOpeners(level, worldPosition, getBlockState());
        if (openersCounter.getOpenerCount() == 0
                && getBlockState().hasProperty(ArcaneContainerBlock.OPEN)
                && getBlockState().getValue(ArcaneContainerBlock.OPEN)) {
            setOpenState(level, getBlockState(), false);
        }
    }

    /**
     * Ties the journal to the given transaction, so the commit callback runs only if that
     * transaction commits.
     */
    public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    /**
     * Beyond marking the entity dirty, this refreshes comparator output on the server after every
     * inventory change.
     */
    @Override
    public void setChanged() {
        super.setChanged();
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    private void inventoryTransferCommitted() {
        markInventoryChanged();
    }

    private void markInventoryChanged() {
        setChanged();
    }

    /**
     * Does nothing when the property is missing or already matches. Otherwise flag 3 updates
     * neighbours and sends the change to clients.
     */
    private void setOpenState(Level level, BlockState state, boolean open) {
        if (!state.hasProperty(ArcaneContainerBlock.OPEN)
                || state.getValue(ArcaneContainerBlock.OPEN) == open) {
            return;
        }
        level.setBlock(worldPosition, state.setValue(ArcaneContainerBlock.OPEN, open), 3);
    }

    private void playOpenSound(Level level) {
        // Opening plays the chime louder and at a higher pitch than closing.
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.72F, 1.2F);
    }

    private void playCloseSound(Level level) {
        level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.62F, 0.78F);
    }

    private static int[] createAllSlots() {
        int[] slots = new int[ArcaneContainerTuning.SLOT_COUNT];
        for (int slot = 0; slot < slots.length; slot++) {
            slots[slot] = slot;
        }
        return slots;
    }
}
