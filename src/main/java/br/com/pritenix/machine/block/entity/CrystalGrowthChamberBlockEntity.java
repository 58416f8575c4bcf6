/*
 * Runs a two-slot machine that turns the item in the core slot into a crystal-growing recipe's
 * result, paying a fixed energy cost on each tick of progress. Each server tick, serverTick looks
 * up the recipe for the core, restarts or resumes progress held in processTicks, processTotal and
 * processingRecipe, draws energy from the internal buffer, and on completion calls finishRecipe to
 * fill the output slot. synchronizePresentation then copies the working flag, core presence and a
 * visual stage onto this block and its upper half. Outside code can only insert energy, through
 * InputEnergyView, and moves items through per-side WorldlyContainerWrapper views. Changing the
 * core slot through the container methods clears progress, and GrowthData hands the same state to
 * the menu as read-only integers.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.CrystalGrowthChamberTuning;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.machine.menu.CrystalGrowthChamberMenu;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.recipe.CrystalGrowingRecipe;
import br.com.pritenix.recipe.MachineRecipes;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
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

public final class CrystalGrowthChamberBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Holds the stack the recipe is matched against; it is the only slot that accepts placed
     * items.
     */
    public static final int SLOT_CORE = 0;
    // Dedicated output slot: external access may extract from it but never insert into it.
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Indices into GrowthData. DATA_COUNT is the count GrowthData reports, so a new index needs
     * DATA_COUNT raised.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_WORKING = 4;
    public static final int DATA_ENERGY_PER_TICK = 5;
    public static final int DATA_STAGE = 6;
    public static final int DATA_HAS_CORE = 7;
    public static final int DATA_COUNT = 8;

    /**
     * Keys that saveAdditional writes and loadAdditional reads for the state that is not items.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    /**
     * Both slots are listed for every face; canPlaceItemThroughFace and canTakeItemThroughFace
     * decide what each slot allows.
     */
    private static final int[] ACCESSIBLE_SLOTS = {SLOT_CORE, SLOT_OUTPUT};

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * One wrapper per side, created on first request by itemsFor and reused after that.
     */
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Caches the last matched recipe, so repeated lookups in serverTick and canPlaceItem for the
     * same core item avoid a full search.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrystalGrowingRecipe> recipeCheck =
            RecipeManager.createCheck(MachineRecipes.CRYSTAL_GROWING.get());

    /**
     * Internal buffer. serverTick draws from it through extractInternal, while outside callers
     * reach it only through energyView.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            CrystalGrowthChamberTuning.CAPACITY,
            CrystalGrowthChamberTuning.MAX_TRANSFER,
            CrystalGrowthChamberTuning.MAX_TRANSFER
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            // Marks the block entity dirty so that energy changes are saved.
            setChanged();
        }
    };
    private final EnergyHandler energyView = new InputEnergyView();
    private final ContainerData data = new GrowthData();
    /**
     * onTransfer records each wrapper transaction here, and inventoryTransferCommitted runs as the
     * commit callback.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);

    /**
     * Ticks of growth done for processingRecipe; loading caps it below processTotal when the total
     * is positive.
     */
    private int processTicks;
    /**
     * Ticks the current recipe needs, or 0 when nothing is matched.
     */
    private int processTotal;
    /**
     * Id of the recipe the progress belongs to. When a different id matches, progress restarts
     * from 0.
     */
    private @Nullable ResourceKey<Recipe<?>> processingRecipe;

    public CrystalGrowthChamberBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.CRYSTAL_GROWTH_CHAMBER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  CrystalGrowthChamberBlockEntity chamber) {
        // Client levels do nothing. On a server the chamber registers itself with
        // ArcaneEndpointIndex on every tick, before any work.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        ArcaneEndpointIndex.register(serverLevel, chamber);

        ItemStack core = chamber.items.get(SLOT_CORE);
        // An empty core and a core with no matching recipe are handled the same way: recipe stays
        // null.
        RecipeHolder<CrystalGrowingRecipe> recipe = core.isEmpty()
                ? null
                : chamber.recipeCheck.getRecipeFor(new SingleRecipeInput(core), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;

        if (recipe == null) {
            // Progress is cleared, but changed is set only when something was non-zero, so an idle
            // chamber does not mark itself dirty on every tick.
            if (chamber.processTicks != 0 || chamber.processTotal != 0 || chamber.processingRecipe != null) {
                chamber.processTicks = 0;
                chamber.processTotal = 0;
                chamber.processingRecipe = null;
                changed = true;
            }
        } else {
            int total = CrystalGrowthChamberTuning.PROCESSING_TICKS;
            // A different id, including the first match after idle when processingRecipe is null,
            // starts over at 0 with the tuned total.
            if (!recipe.id().equals(chamber.processingRecipe)) {
                chamber.processTicks = 0;
                chamber.processTotal = total;
                chamber.processingRecipe = recipe.id();
                changed = true;
            } else if (chamber.processTotal != total) {
                chamber.processTicks = Math.min(chamber.processTicks, total - 1);
                chamber.processTotal = total;
                changed = true;
            }

            ItemStack result = recipe.value().resultStack();
            int cost = CrystalGrowthChamberTuning.ENERGY_PER_TICK;
            // Progress advances only when the output can take the result and the full cost is
            // drawn. When the output is blocked, nothing is drawn and progress pauses without
            // resetting.
            if (chamber.canAcceptResult(result) && chamber.storedEnergy() >= cost
                    && chamber.extractInternal(cost) == cost) {
                chamber.processTicks++;
                working = true;
                changed = true;
                // On completion only the ticks go back to 0. processingRecipe and processTotal are
                // kept, so a core that remains starts the next cycle without a restart.
                if (chamber.processTicks >= chamber.processTotal) {
                    chamber.finishRecipe(recipe.value(), result);
                    chamber.processTicks = 0;
                }
            }
        }

        // Runs on every tick, idle ticks included, so the block state follows the core slot even
        // when no recipe matches.
        boolean presentationChanged = chamber.synchronizePresentation(serverLevel, state, working);
        if (changed || presentationChanged) {
            setChanged(serverLevel, pos, chamber.getBlockState());
        }
    }

    /**
     * An empty result is refused. An empty output slot accepts. Otherwise the item and components
     * must match and the sum must fit the smaller of this container's limit and the item's limit:
     * 63 + 1 fits a limit of 64, while 64 + 1 does not.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(output, result)) {
            return false;
        }
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return output.getCount() + result.getCount() <= limit;
    }

    /**
     * Called only after canAcceptResult passed on the same tick, so growing the output stays
     * within the limit.
     */
    private void finishRecipe(CrystalGrowingRecipe recipe, ItemStack result) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // The copy keeps the slot from sharing the stack object returned by the recipe.
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        if (recipe.consumesInput()) {
            // The catalyst is consumed and not returned.
            items.get(SLOT_CORE).shrink(1);
        }
        // Notifies neighbours of the output-signal change. The null player argument plays the
        // sound for every nearby player.
        if (level != null) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_CLUSTER_BREAK, SoundSource.BLOCKS,
                    0.7F, 1.35F);
        }
    }

    /**
     * Returns whether either half changed. setValue returns the same state object when the values
     * are unchanged, so != is true only when some property actually differs.
     */
    private boolean synchronizePresentation(ServerLevel level, BlockState state, boolean working) {
        boolean hasCore = !items.get(SLOT_CORE).isEmpty();
        int stage = CrystalGrowthChamberTuning.visualStage(processTicks, processTotal, hasCore);
        // Growth progress is shown through a coarse visual stage, mirrored onto the upper half.
        BlockState desired = state
                .setValue(CrystalGrowthChamberBlock.ACTIVE, working)
                .setValue(CrystalGrowthChamberBlock.HAS_CORE, hasCore)
                .setValue(CrystalGrowthChamberBlock.GROWTH_STAGE, stage);
        boolean changed = desired != state;
        if (changed) {
            level.setBlock(worldPosition, desired, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        }

        BlockPos upperPos = worldPosition.above();
        BlockState upper = level.getBlockState(upperPos);
        // The upper block is updated only when it is the same block type marked UPPER. Its FACING
        // is copied from the lower half.
        if (upper.is(state.getBlock()) && upper.getValue(CrystalGrowthChamberBlock.HALF) == DoubleBlockHalf.UPPER) {
            BlockState desiredUpper = upper
                    .setValue(CrystalGrowthChamberBlock.FACING, desired.getValue(CrystalGrowthChamberBlock.FACING))
                    .setValue(CrystalGrowthChamberBlock.ACTIVE, working)
                    .setValue(CrystalGrowthChamberBlock.HAS_CORE, hasCore)
                    .setValue(CrystalGrowthChamberBlock.GROWTH_STAGE, stage);
            if (desiredUpper != upper) {
                level.setBlock(upperPos, desiredUpper, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Opens its own root transaction and commits only when something was drawn. When the amount is
     * 0, the transaction closes without a commit and is rolled back.
     */
    private int extractInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = energy.extract(amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    private int storedEnergy() {
        return energy.getAmountAsInt();
    }

    /**
     * The direction is ignored, so a null side also gets the view.
     */
    public @Nullable EnergyHandler energyFor(@Nullable Direction direction) {
        // Every side gets the same insert-only view.
        return energyView;
    }

    public @Nullable ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        // A null side gets no item handler.
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction,
                side -> new WorldlyContainerWrapper(this, side));
    }

    public ContainerData dataAccess() {
        return data;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        // The item list is rebuilt so that slots missing from the saved data end up empty instead
        // of keeping old stacks. Energy is clamped to the range 0 to CAPACITY, and the progress
        // values are clamped to zero or more.
        super.loadAdditional(input);
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        energy.set(Math.max(0, Math.min(CrystalGrowthChamberTuning.CAPACITY,
                input.getIntOr(ENERGY_KEY, 0))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        // A missing or unreadable key leaves processingRecipe null, so the next tick treats the
        // matched recipe as new and restarts it.
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        // For example, saved ticks of 120 with a total of 100 become 99.
        if (processTotal > 0) {
            processTicks = Math.min(processTicks, processTotal - 1);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        // storeNullable writes nothing for the key when no recipe is being processed.
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.crystal_growth_chamber");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu receives data, so its values come from GrowthData's get.
        return new CrystalGrowthChamberMenu(containerId, inventory, this, data,
                ContainerLevelAccess.create(level, worldPosition));
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Any removal from the core clears progress, even when only part of the stack is taken.
        ItemStack removed = super.removeItem(slot, amount);
        if (slot == SLOT_CORE && !removed.isEmpty()) {
            resetProgress();
        }
        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack removed = super.removeItemNoUpdate(slot);
        if (slot == SLOT_CORE && !removed.isEmpty()) {
            resetProgress();
        }
        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        // The previous core is copied before super.setItem replaces it. An out-of-range slot
        // compares against EMPTY.
        ItemStack previous = slot >= 0 && slot < items.size() ? items.get(slot).copy() : ItemStack.EMPTY;
        super.setItem(slot, stack);
        // Progress resets only when the item or its components change. A change in count alone
        // keeps progress.
        if (slot == SLOT_CORE && !ItemStack.isSameItemSameComponents(previous, stack)) {
            resetProgress();
        }
    }

    /**
     * Clears all three progress fields, so the next tick that finds a recipe treats it as new.
     */
    private void resetProgress() {
        processTicks = 0;
        processTotal = 0;
        processingRecipe = null;
        setChanged();
    }

    @Override
    public int getMaxStackSize(ItemStack stack) {
        // Only one budding amethyst catalyst fits in a slot.
        return stack.is(Items.BUDDING_AMETHYST) ? 1 : super.getMaxStackSize(stack);
    }

    /**
     * Called for slot changes made through the wrappers. It only records the transaction, and the
     * follow-up work waits for inventoryTransferCommitted.
     */
    public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    private void inventoryTransferCommitted() {
        setChanged();
        // Output-signal updates are sent only on the server side.
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the core slot accepts items. On a server, any stack with a matching crystal-growing
        // recipe is allowed; on any other level, only budding amethyst is.
        if (slot != SLOT_CORE || stack.isEmpty()) {
            return false;
        }
        if (level instanceof ServerLevel serverLevel) {
            return recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent();
        }
        return stack.is(Items.BUDDING_AMETHYST);
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return ACCESSIBLE_SLOTS;
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // Insertion goes to the core slot only, from any face, even though ACCESSIBLE_SLOTS lists
        // both slots.
        return slot == SLOT_CORE && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Extraction is allowed from the output slot only, from any face and for any stack.
        return slot == SLOT_OUTPUT;
    }

    @Override
    public net.minecraft.core.BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Loaded means the chamber is in a level, its chunk is loaded and it has not been removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.CRYSTAL_GROWTH_CHAMBER;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // The machine-relative face is turned into a world direction using FACING, with NORTH
        // assumed when the state lacks that property.
        BlockState state = getBlockState();
        Direction front = state.hasProperty(CrystalGrowthChamberBlock.FACING)
                ? state.getValue(CrystalGrowthChamberBlock.FACING)
                : Direction.NORTH;
        return face.toWorld(front);
    }

    @Override
    public @Nullable EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        // The chamber only receives energy on every face; its view never extracts.
        return energyView;
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output return the same per-side wrapper; the face rules decide which slot each
        // operation reaches.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public @Nullable ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Reports the buffer's amount and capacity and forwards insert to it. extract always returns
     * 0, so outside handlers can only add energy.
     */
    private final class InputEnergyView implements EnergyHandler {
        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return CrystalGrowthChamberTuning.CAPACITY;
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return energy.insert(amount, transaction);
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return 0;
        }
    }

    /**
     * Each value is computed when get is called. An unknown index reads 0, and set ignores writes.
     */
    private final class GrowthData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return CrystalGrowthChamberTuning.CAPACITY;
            }
            if (index == DATA_PROGRESS) {
                return processTicks;
            }
            if (index == DATA_TOTAL) {
                // When idle, DATA_TOTAL reports the tuned total instead of 0.
                return processTotal > 0 ? processTotal : CrystalGrowthChamberTuning.PROCESSING_TICKS;
            }
            if (index == DATA_WORKING) {
                // Reads the ACTIVE property that synchronizePresentation last wrote, not this
                // tick's local flag.
                return getBlockState().getValue(CrystalGrowthChamberBlock.ACTIVE) ? 1 : 0;
            }
            if (index == DATA_ENERGY_PER_TICK) {
                return CrystalGrowthChamberTuning.ENERGY_PER_TICK;
            }
            if (index == DATA_STAGE) {
                return CrystalGrowthChamberTuning.visualStage(processTicks, processTotal,
                        !items.get(SLOT_CORE).isEmpty());
            }
            if (index == DATA_HAS_CORE) {
                return items.get(SLOT_CORE).isEmpty() ? 0 : 1;
            }
            return 0;
        }

        @Override
        public void set(int index, int value) {
            // Read-only: the server owns these values.
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
