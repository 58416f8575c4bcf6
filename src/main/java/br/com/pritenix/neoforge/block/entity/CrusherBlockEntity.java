/*
 * Runs a crusher machine that turns the item in its input slot into a crushing result, paid for
 * with stored energy. Each server tick, serverTick looks up the recipe for the input, spends 30
 * energy to move progress toward 160, and finishRecipe then moves the result into the output slot.
 * Energy and items reach neighbours through per-direction views that read the side configuration
 * against the block's facing, so energy, item transfers and endpoint queries all follow the same
 * face modes. State is saved and loaded through ValueOutput/ValueInput, sent to clients with the
 * update tag, and shown to the open menu through CrusherData's fixed index layout.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.neoforge.block.CrusherBlock;
import br.com.pritenix.neoforge.machine.NeoForgeArcaneEndpoint;
import br.com.pritenix.neoforge.menu.CrusherMenu;
import br.com.pritenix.neoforge.recipe.CrusherRecipe;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;
import br.com.pritenix.neoforge.registry.NeoForgeRecipes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

/** Arcane crusher: turns one input item into its crushing result using energy, with configurable energy and item sides. */
public final class CrusherBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, NeoForgeArcaneEndpoint {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;
    /**
     * Indices into CrusherData; the energy side modes take 6..11 and the item side modes 12..17,
     * one per relative face, which is why DATA_COUNT is 12 + 6 = 18.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_WORKING = 4;
    public static final int DATA_ENERGY_PER_TICK = 5;
    public static final int DATA_ENERGY_SIDE_START = 6;
    public static final int DATA_ITEM_SIDE_START = 12;
    public static final int DATA_COUNT = 18;

    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    /**
     * Shared arrays returned by getSlotsForFace, one per connection mode, so no array is allocated
     * on each query.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[] {SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[] {SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[] {SLOT_INPUT, SLOT_OUTPUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Per-direction handler views, created lazily and then reused; they read the side mode on
     * every call, so they never need rebuilding when the configuration changes.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * A cached check that tries the last matched crushing recipe first before scanning the rest.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrusherRecipe> recipeCheck =
            RecipeManager.createCheck(NeoForgeRecipes.CRUSHING.get());
    /**
     * Holds at most 40000 energy, and the two 2000 values limit how much one insert or extract
     * call moves; each change marks the block entity dirty so the amount is saved.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(40000, 2000, 2000) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            CrusherBlockEntity.this.setChanged();
        }
    };
    private final ContainerData data = new CrusherData();
    /**
     * Collects slot changes made during transfer transactions and runs inventoryTransferCommitted
     * only after the outermost transaction commits, so simulated or aborted transfers do not
     * update comparators.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);

    /**
     * Progress in ticks toward processTotal; processingRecipe records which recipe the progress
     * belongs to, so a change of input restarts it.
     */
    private int processTicks;
    private int processTotal;
    @Nullable private ResourceKey<Recipe<?>> processingRecipe;

    // Client-side wheel animation: game ticks accumulated while the block is active.
    private long clientWheelSampleTick = Long.MIN_VALUE;
    /**
     * Long.MIN_VALUE in clientWheelSampleTick means no game time has been sampled yet.
     */
    private float clientWheelTicks;

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(NeoForgeBlockEntities.CRUSHER.get(), pos, state);
        // These defaults remain whenever loadAdditional finds no saved side keys, because it falls
        // back to the current modes.
        initializeDefaultSides();
    }

    /**
     * Every face accepts energy; items enter through back, left, right and top, leave through the
     * bottom, and the front stays disabled for items.
     */
    private void initializeDefaultSides() {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.INPUT);
            sides.setItems(face, MachineConnectionMode.DISABLED);
        }
        sides.setItems(MachineRelativeFace.BACK, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.LEFT, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.RIGHT, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.TOP, MachineConnectionMode.INPUT);
        sides.setItems(MachineRelativeFace.BOTTOM, MachineConnectionMode.OUTPUT);
    }

    /**
     * Does nothing on the client, where level is not a ServerLevel.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, CrusherBlockEntity crusher) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        ArcaneEndpointIndex.register(serverLevel, crusher);
        ItemStack ingredient = crusher.items.get(SLOT_INPUT);
        // An empty input skips the recipe lookup and counts as having no recipe.
        RecipeHolder<CrusherRecipe> recipeHolder = ingredient.isEmpty()
                ? null
                : crusher.recipeCheck.getRecipeFor(new SingleRecipeInput(ingredient), serverLevel).orElse(null);

        boolean canProcess = false;
        boolean changed = false;
        // With no matching recipe, progress is cleared, and changed is set only if something was
        // not already zero or null.
        if (recipeHolder == null) {
            if (crusher.processTicks != 0 || crusher.processTotal != 0 || crusher.processingRecipe != null) {
                crusher.processTicks = 0;
                crusher.processTotal = 0;
                crusher.processingRecipe = null;
                changed = true;
            }
        } else {
            if (!recipeHolder.id().equals(crusher.processingRecipe)) {
                crusher.processTicks = 0;
                crusher.processTotal = 160;
                crusher.processingRecipe = recipeHolder.id();
                changed = true;
            }
            // Brings any other total, such as a saved value, back to 160 and caps progress at 159,
            // so one more paid tick completes the item; for example a total of 200 with 180 ticks
            // becomes 160 with 159.
            if (crusher.processTotal != 160) {
                crusher.processTotal = 160;
                crusher.processTicks = Math.min(crusher.processTicks, crusher.processTotal - 1);
                changed = true;
            }
            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            ItemStack result = recipeHolder.value().assemble(input);
            // The output check comes first so energy is not spent while the output is blocked; the
            // stored-energy check prevents extractInternal from committing a partial draw, such as
            // 20 of 30. One item therefore costs 160 × 30 = 4800 energy.
            if (crusher.canAcceptResult(result)
                    && crusher.storedEnergy() >= 30
                    && crusher.extractInternal(30) == 30) {
                canProcess = true;
                crusher.processTicks++;
                changed = true;
                if (crusher.processTicks >= crusher.processTotal) {
                    crusher.finishRecipe(result);
                    // Resetting after finishing starts the next item from zero; the next tick
                    // looks the recipe up again for what is left in the input.
                    crusher.processTicks = 0;
                }
            }
        }

        // ACTIVE mirrors whether this tick made progress; flag 3 notifies neighbours and sends the
        // change to clients, and the block is only rewritten when the value differs.
        if (state.getValue(CrusherBlock.ACTIVE) != canProcess) {
            state = state.setValue(CrusherBlock.ACTIVE, canProcess);
            serverLevel.setBlock(pos, state, 3);
            changed = true;
        }
        if (changed) setChanged(serverLevel, pos, state);
    }

    /** Returns the wheel animation time; it only advances while the crusher is active. */
    public float wheelAnimationTime(float partialTick) {
        if (level == null) return clientWheelTicks;
        long gameTime = level.getGameTime();
        if (clientWheelSampleTick == Long.MIN_VALUE) clientWheelSampleTick = gameTime;
        long elapsedTicks = Math.max(0L, gameTime - clientWheelSampleTick);
        boolean active = getBlockState().hasProperty(CrusherBlock.ACTIVE) && getBlockState().getValue(CrusherBlock.ACTIVE);
        if (active && elapsedTicks > 0L) clientWheelTicks += elapsedTicks;
        clientWheelSampleTick = gameTime;
        return active ? clientWheelTicks + partialTick : clientWheelTicks;
    }

    /**
     * Merges only when item and components match and the total fits the smaller of the container
     * and item stack limits; with a limit of 64, 60 plus 2 fits but 63 plus 2 does not.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) return false;
        ItemStack current = items.get(SLOT_OUTPUT);
        if (current.isEmpty()) return true;
        if (!ItemStack.isSameItemSameComponents(current, result)) return false;
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    private void finishRecipe(ItemStack result) {
        ItemStack output = items.get(SLOT_OUTPUT);
        // The result is copied into an empty slot so the output slot does not share the stack that
        // assemble returned.
        if (output.isEmpty()) items.set(SLOT_OUTPUT, result.copy());
        else output.grow(result.getCount());
        // Each completed item consumes exactly one input item, whatever the result count.
        items.get(SLOT_INPUT).shrink(1);
        if (level != null) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.55F, 0.85F);
        }
    }

    /**
     * Uses its own root transaction and commits only when something was extracted; the caller
     * compares the return value with the amount requested.
     */
    private int extractInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted > 0) transaction.commit();
            return extracted;
        }
    }

    private int storedEnergy() {
        return energy.getAmountAsInt();
    }

    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        // A null direction gets a new unsided view that may both insert and extract; sided views
        // are cached and follow the configured mode of their world side.
        if (direction == null) return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        // Without a direction there is no item access; each sided wrapper goes through
        // getSlotsForFace and the canPlace/canTake face checks below.
        if (direction == null) return null;
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    private Direction front() {
        BlockState state = getBlockState();
        // Falls back to north when the state has no FACING property, so relative faces still map
        // to world sides.
        return state.hasProperty(CrusherBlock.FACING) ? state.getValue(CrusherBlock.FACING) : Direction.NORTH;
    }

    /**
     * The side configuration turns the world side into a face relative to the front before looking
     * up its mode.
     */
    private MachineConnectionMode energyMode(Direction worldSide) {
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    public ContainerData dataAccess() {
        return data;
    }

    /**
     * Unknown ids return false and change nothing; the face index is the offset from each range
     * start, with the ends of the ranges fixed here at 16 and 26 while the starts come from
     * CrusherMenu.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == CrusherMenu.DISABLE_ALL_ENERGY) sides.disableAllEnergy();
        else if (buttonId == CrusherMenu.DISABLE_ALL_ITEMS) sides.disableAllItems();
        else if (buttonId >= CrusherMenu.ENERGY_SIDE_BUTTON_START && buttonId < 16) sides.cycleEnergy(MachineRelativeFace.values()[buttonId - CrusherMenu.ENERGY_SIDE_BUTTON_START]);
        else if (buttonId >= CrusherMenu.ITEM_SIDE_BUTTON_START && buttonId < 26) sides.cycleItems(MachineRelativeFace.values()[buttonId - CrusherMenu.ITEM_SIDE_BUTTON_START]);
        else return false;
        changedAndSync();
        return true;
    }

    /**
     * Flag 2 sends the block entity update packet to clients, so changed side modes reach them
     * through getUpdateTag.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 2);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list means slots missing from the saved data load as empty and do not keep old
        // stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Energy is clamped to 0..40000 and progress to below the total, so a loaded machine
        // cannot start above capacity or already past completion.
        energy.set(Math.max(0, Math.min(40000, input.getIntOr(ENERGY_KEY, 0))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        if (processTotal > 0) processTicks = Math.min(processTicks, processTotal - 1);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Side modes are stored by face ordinal under keys such as EnergySide0; reordering
            // MachineRelativeFace or MachineConnectionMode would reinterpret saved worlds.
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal())));
            sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal())));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the full custom data, including items, energy, progress and side modes, so clients
        // can render and display the current configuration.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.crusher");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // Passes the live CrusherData so the menu reads energy, progress and side modes from this
        // block entity.
        return new CrusherMenu(containerId, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
    }

    @Override public int getContainerSize() { return SLOT_COUNT; }
    @Override protected NonNullList<ItemStack> getItems() { return items; }
    @Override protected void setItems(NonNullList<ItemStack> items) { this.items = items; }
    /**
     * Each slot change inside a transaction records a snapshot, so inventoryTransferCommitted runs
     * once per committed transaction rather than once per change.
     */
    @Override public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    /**
     * Runs only on the server, updating comparators next to the block after a committed transfer.
     */
    private void inventoryTransferCommitted() {
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Only the input slot accepts items; without a ServerLevel, such as on the client, any
     * non-empty stack is accepted, because the recipe lookup needs a ServerLevel.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot != SLOT_INPUT || stack.isEmpty()) return false;
        return !(level instanceof ServerLevel serverLevel)
                || recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent();
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // The switch covers every connection mode, so each world side maps to exactly one of the
        // shared slot arrays.
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // Insertion needs a real direction and an input-capable mode, and only reaches the input
        // slot even when the side is set to both.
        return direction != null && itemMode(direction).allowsInput() && slot == SLOT_INPUT && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Extraction is allowed only from the output slot and only on sides whose mode permits
        // output.
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override public BlockPos arcaneEndpointPosition() { return worldPosition; }
    @Override public boolean isArcaneEndpointLoaded() { return level != null && level.hasChunkAt(worldPosition) && !isRemoved(); }
    @Override public ArcaneEndpointType arcaneEndpointType() { return ArcaneEndpointType.CRUSHER; }
    @Override public Direction arcaneWorldFace(MachineRelativeFace face) { return face.toWorld(front()); }
    @Override public EnergyHandler arcaneEnergy(MachineRelativeFace face) { return energyFor(arcaneWorldFace(face)); }
    /**
     * Item input and item output share the same per-side wrapper; the face's configured mode
     * decides which transfers actually succeed.
     */
    @Override public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) { return itemsFor(arcaneWorldFace(face)); }
    @Override public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) { return itemsFor(arcaneWorldFace(face)); }

    /**
     * Reports stored amount and capacity whatever the mode, but insert and extract return 0 when
     * the side's mode forbids that direction.
     */
    private final class SidedEnergyView implements EnergyHandler {
        @Nullable private final Direction worldSide;
        /**
         * fixedMode is set only for the unsided view; sided views leave it null and read the
         * current mode of their world side on each call.
         */
        @Nullable private final MachineConnectionMode fixedMode;
        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }
        private MachineConnectionMode mode() {
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }
        @Override public long getAmountAsLong() { return storedEnergy(); }
        @Override public long getCapacityAsLong() { return 40000L; }
        @Override public int insert(int amount, TransactionContext transaction) {
            // The inner handler still applies its 2000-per-call limit after the mode check.
            return mode().allowsInput() ? energy.insert(amount, transaction) : 0;
        }
        @Override public int extract(int amount, TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(amount, transaction) : 0;
        }
    }

    /**
     * Read-only view of the machine for menu syncing; writes through set are ignored, and indices
     * outside 0..17 read as 0.
     */
    private final class CrusherData implements ContainerData {
        @Override public int get(int index) {
            if (index == DATA_ENERGY) return storedEnergy();
            if (index == DATA_CAPACITY) return 40000;
            if (index == DATA_PROGRESS) return processTicks;
            if (index == DATA_TOTAL) return processTotal;
            // Reports 1 while the block state is ACTIVE, which serverTick sets only on ticks that
            // made progress.
            if (index == DATA_WORKING) return getBlockState().getValue(CrusherBlock.ACTIVE) ? 1 : 0;
            if (index == DATA_ENERGY_PER_TICK) return 30;
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ENERGY_SIDE_START + 6)
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            if (index >= DATA_ITEM_SIDE_START && index < DATA_ITEM_SIDE_START + 6)
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            return 0;
        }
        @Override public void set(int index, int value) { }
        @Override public int getCount() { return DATA_COUNT; }
    }
}
