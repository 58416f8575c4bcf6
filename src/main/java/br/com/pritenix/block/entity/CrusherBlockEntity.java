/*
 * Runs a powered crushing machine: each server tick looks up a crushing recipe for the single
 * input slot, spends 30 energy per tick of progress, and after 160 powered ticks puts the recipe
 * result into the output slot and consumes one input item. Energy lives in a SimpleEnergyStorage
 * and items in a two-slot list. Both are exposed to neighbours through per-direction views, whose
 * allowed flow comes from a side configuration keyed by faces relative to the block's FACING.
 * Progress, energy and side modes are saved with the block entity, pushed to clients in update
 * packets, and mirrored to the open menu through a 20-entry ContainerData.
 */
package br.com.pritenix.block.entity;

import br.com.pritenix.block.CrusherBlock;
import br.com.pritenix.fabric.machine.FabricArcaneEndpoint;
import br.com.pritenix.fabric.machine.WorldlyContainerItemStorage;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.recipe.CrusherRecipe;
import br.com.pritenix.registry.ModBlockEntities;
import br.com.pritenix.registry.ModRecipes;
import br.com.pritenix.screen.CrusherMenu;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.fabric.api.transfer.v1.item.ItemVariant;
import net.fabricmc.fabric.api.transfer.v1.storage.Storage;
import net.fabricmc.fabric.api.transfer.v1.transaction.Transaction;
import net.fabricmc.fabric.api.transfer.v1.transaction.TransactionContext;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;
import team.reborn.energy.api.base.SimpleEnergyStorage;

public final class CrusherBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer,
        FabricArcaneEndpoint {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;

    /**
     * Indices into the menu's ContainerData. Slots 6 to 11 hold the six energy side modes and 12
     * to 17 the six item side modes, each in MachineRelativeFace order, before the two high halves
     * at 18 and 19.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_WORKING = 4;
    public static final int DATA_ENERGY_PER_TICK = 5;
    public static final int DATA_ENERGY_SIDE_START = 6;
    public static final int DATA_ITEM_SIDE_START = 12;
    public static final int DATA_ENERGY_HIGH = 18;
    public static final int DATA_CAPACITY_HIGH = 19;
    public static final int DATA_COUNT = 20;

    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    /**
     * These arrays are shared and returned directly by getSlotsForFace, so callers must not modify
     * them.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = {SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = {SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = {SLOT_INPUT, SLOT_OUTPUT};

    /**
     * Replaced wholesale on load and by setItems, so code should read it through this field each
     * time rather than keep a reference.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Modes are stored per relative face, so rotating the block changes which world side a mode
     * applies to.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Views are created lazily per world direction and reused. They look up their mode on every
     * call, so side changes or rotation take effect without rebuilding them.
     */
    private final Map<Direction, EnergyStorage> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, Storage<ItemVariant>> itemViews = new EnumMap<>(Direction.class);
    /**
     * The cached check remembers the last matching recipe, so repeated ticks on the same input
     * avoid a full recipe search.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrusherRecipe> recipeCheck =
            RecipeManager.createCheck(ModRecipes.CRUSHING);
    /**
     * Capacity 40,000, with at most 2,000 inserted or extracted per call. onFinalCommit runs once
     * the outermost transaction commits, so every committed energy change marks the entity dirty
     * and resyncs clients.
     */
    private final SimpleEnergyStorage energy = new SimpleEnergyStorage(40_000L, 2_000L, 2_000L) {
        @Override
        protected void onFinalCommit() {
            changedAndSync();
        }
    };
    private final ContainerData data = new CrusherData();
    /**
     * Progress in powered ticks toward processTotal. processTotal stays 0 while no recipe matches.
     */
    private int processTicks;
    private int processTotal;
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * Long.MIN_VALUE means the wheel has not been sampled yet, so the first call starts counting
     * from the current game time.
     */
    private long clientWheelSampleTick = Long.MIN_VALUE;
    private float clientWheelTicks;

    public CrusherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CRUSHER, pos, state);
        // Defaults are set before any load, so loadAdditional falls back to them for side keys
        // missing from saved data.
        this.initializeDefaultSides();
    }

    /**
     * Energy is accepted on every face. Items go in through back, left, right and top and come out
     * through the bottom; any face not named below stays DISABLED.
     */
    private void initializeDefaultSides() {
        for (MachineRelativeFace side : MachineRelativeFace.values()) {
            this.sides.setEnergy(side, MachineConnectionMode.INPUT);
            this.sides.setItems(side, MachineConnectionMode.DISABLED);
        }
        this.sides.setItems(MachineRelativeFace.BACK, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.LEFT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.RIGHT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.TOP, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.BOTTOM, MachineConnectionMode.OUTPUT);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, CrusherBlockEntity crusher) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registration happens on every server tick.
        ArcaneEndpointIndex.register(serverLevel, crusher);

        ItemStack input = crusher.items.get(SLOT_INPUT);
        // An empty input skips the recipe lookup; holder is null then, which resets any progress
        // below.
        RecipeHolder<CrusherRecipe> holder = input.isEmpty() ? null : crusher.recipeCheck.getRecipeFor(
                new SingleRecipeInput(input), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;
        if (holder == null) {
            // Only writes and flags a change when something was non-zero, so an idle machine does
            // not mark its chunk dirty every tick.
            if (crusher.processTicks != 0 || crusher.processTotal != 0 || crusher.processingRecipe != null) {
                crusher.processTicks = 0;
                crusher.processTotal = 0;
                crusher.processingRecipe = null;
                changed = true;
            }
        } else {
            if (!holder.id().equals(crusher.processingRecipe)) {
                crusher.processTicks = 0;
                crusher.processTotal = 160;
                crusher.processingRecipe = holder.id();
                changed = true;
            }
            // Covers totals loaded from saves. For example, ticks 180 of 200 becomes 159 of 160,
            // so the item finishes on the next powered tick.
            if (crusher.processTotal != 160) {
                crusher.processTotal = 160;
                crusher.processTicks = Math.min(crusher.processTicks, crusher.processTotal - 1);
                changed = true;
            }

            SingleRecipeInput craftingInput = new SingleRecipeInput(input);
            ItemStack result = holder.value().assemble(craftingInput);
            // When the output cannot take the result, progress neither advances nor spends energy,
            // so the machine stalls rather than losing work.
            if (crusher.canAcceptResult(result)) {
                // Checking the stored amount first avoids a partial extraction. With 30 or more
                // stored and a 2,000 limit, extract returns exactly 30. At 30 per tick over 160
                // ticks, one item costs 4,800 energy.
                if (crusher.storedEnergy() >= 30 && crusher.extractInternal(30) == 30) {
                    crusher.processTicks++;
                    working = true;
                    changed = true;
                    if (crusher.processTicks >= crusher.processTotal) {
                        crusher.finishRecipe(result);
                        // Progress resets but processingRecipe is kept, so if the next input
                        // matches the same recipe, crushing continues without restarting.
                        crusher.processTicks = 0;
                    }
                }
            }
        }

        // The block state is rewritten only when ACTIVE actually flips, avoiding a full block
        // update every tick.
        if (state.getValue(CrusherBlock.ACTIVE) != working) {
            state = state.setValue(CrusherBlock.ACTIVE, working);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }
        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Client-side wheel angle source. Game ticks are added to clientWheelTicks only while ACTIVE
     * is true, so the wheel holds its position when idle and resumes without jumping. For example,
     * sampled at tick 100 and called at 103 while active, it adds 3.
     */
    public float wheelAnimationTime(float partialTick) {
        if (this.level == null) {
            return this.clientWheelTicks;
        }
        long gameTime = this.level.getGameTime();
        if (this.clientWheelSampleTick == Long.MIN_VALUE) {
            this.clientWheelSampleTick = gameTime;
        }
        // Clamped at zero so a game time that goes backwards never rewinds the wheel.
        long elapsed = Math.max(0L, gameTime - this.clientWheelSampleTick);
        boolean active = this.getBlockState().hasProperty(CrusherBlock.ACTIVE)
                && this.getBlockState().getValue(CrusherBlock.ACTIVE);
        if (active && elapsed > 0L) {
            this.clientWheelTicks += elapsed;
        }
        this.clientWheelSampleTick = gameTime;
        // partialTick is added only while active, smoothing motion between ticks; an idle wheel
        // returns a fixed value.
        return active ? this.clientWheelTicks + partialTick : this.clientWheelTicks;
    }

    /**
     * Accepts only a non-empty result that fits: an empty output, or the same item and components
     * with the sum within the smaller of the container and item stack limits. For example, 63 in
     * the output plus a result of 2 against a limit of 64 gives 65, which is rejected.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack output = this.items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(output, result)) {
            return false;
        }
        int limit = Math.min(this.getMaxStackSize(result), result.getMaxStackSize());
        return output.getCount() + result.getCount() <= limit;
    }

    private void finishRecipe(ItemStack result) {
        ItemStack output = this.items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // A copy is stored so the slot does not share the result stack object.
            this.items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        // Exactly one input item is consumed per finished result.
        this.items.get(SLOT_INPUT).shrink(1);
        if (this.level != null) {
            // Comparators next to the block are told that the contents changed.
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
            // A null player sends the sound to every nearby player, including whoever triggered
            // it.
            this.level.playSound(null, this.worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS,
                    0.55F, 0.85F);
        }
    }

    private int extractInternal(int max) {
        // The extraction is committed only when something was taken, so a zero result leaves no
        // change and triggers no sync.
        try (Transaction transaction = Transaction.openOuter()) {
            long extracted = this.energy.extract(max, transaction);
            if (extracted > 0L) {
                transaction.commit();
            }
            return (int) extracted;
        }
    }

    private void setStoredEnergy(long energy) {
        // Writes the amount directly, without a transaction, clamped to 0 through 40,000.
        this.energy.amount = Math.max(0L, Math.min(40_000L, energy));
    }

    private int storedEnergy() {
        // The int cast is safe because the amount is held within the 40,000 capacity.
        return (int) this.energy.amount;
    }

    @Nullable
    public EnergyStorage energyFor(@Nullable Direction worldSide) {
        if (worldSide == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return this.energyViews.computeIfAbsent(worldSide, side -> new SidedEnergyView(side, null));
    }

    @Nullable
    public Storage<ItemVariant> itemsFor(@Nullable Direction worldSide) {
        if (worldSide == null) {
            return null;
        }
        return this.itemViews.computeIfAbsent(worldSide, side -> new WorldlyContainerItemStorage(this, side));
    }

    private Direction front() {
        BlockState state = this.getBlockState();
        // Falls back to NORTH when the state has no FACING property.
        return state.hasProperty(CrusherBlock.FACING) ? state.getValue(CrusherBlock.FACING) : Direction.NORTH;
    }

    private MachineConnectionMode energyMode(Direction worldSide) {
        return this.sides.energy(this.front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return this.sides.items(this.front(), worldSide);
    }

    public ContainerData dataAccess() {
        return this.data;
    }

    /**
     * Button ids 10 to 15 cycle energy mode for relative faces 0 to 5, 16 disables all energy
     * sides, 20 to 25 cycle item mode, and 26 disables all item sides. For example, 12 cycles the
     * face at MachineRelativeFace.values()[2]. Other ids return false and change nothing.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == 16) {
            this.sides.disableAllEnergy();
        } else if (buttonId == 26) {
            this.sides.disableAllItems();
        } else if (buttonId >= 10 && buttonId < 16) {
            this.sides.cycleEnergy(MachineRelativeFace.values()[buttonId - 10]);
        } else if (buttonId >= 20 && buttonId < 26) {
            this.sides.cycleItems(MachineRelativeFace.values()[buttonId - 20]);
        } else {
            return false;
        }
        this.changedAndSync();
        return true;
    }

    private void changedAndSync() {
        this.setChanged();
        // Clients are only notified from the server; the client copy just marks itself changed.
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Starting from a fresh empty list means slots absent from the saved data end up empty
        // instead of keeping old contents.
        this.items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        this.setStoredEnergy(Math.max(0, Math.min(40_000, input.getIntOr(ENERGY_KEY, 0))));
        this.processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        this.processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        this.processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        // Keeps saved progress below a positive total. A total of 0 leaves ticks as loaded, and
        // the next tick resets them.
        if (this.processTotal > 0) {
            this.processTicks = Math.min(this.processTicks, this.processTotal - 1);
        }
        // Each side mode falls back to its current value, the constructor default, when the key is
        // absent.
        for (MachineRelativeFace side : MachineRelativeFace.values()) {
            this.sides.setEnergy(side, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + side.ordinal(),
                    this.sides.energy(side).ordinal())));
            this.sides.setItems(side, MachineConnectionMode.byOrdinal(input.getIntOr(ITEM_SIDE_PREFIX + side.ordinal(),
                    this.sides.items(side).ordinal())));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        // Keys are built from enum ordinals such as EnergySide0, so reordering MachineRelativeFace
        // or MachineConnectionMode constants would remap saved modes.
        output.putInt(ENERGY_KEY, this.storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, this.processTicks);
        output.putInt(PROCESS_TOTAL_KEY, this.processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, this.processingRecipe);
        for (MachineRelativeFace side : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + side.ordinal(), this.sides.energy(side).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + side.ordinal(), this.sides.items(side).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the full custom data, including items, energy, progress and side
        // modes, whenever the block is updated.
        return this.saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // Built from getUpdateTag; changedAndSync's sendBlockUpdated causes this packet to be
        // sent.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.crusher");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory playerInventory) {
        // The menu gets this entity as its container and the live data object, so the screen reads
        // values straight from the entity's fields.
        return new CrusherMenu(containerId, playerInventory, this, this.data, ContainerLevelAccess.create(
                this.level, this.worldPosition));
    }

    @Override
    public int getContainerSize() {
        return SLOT_COUNT;
    }

    @Override
    protected NonNullList<ItemStack> getItems() {
        return this.items;
    }

    @Override
    protected void setItems(NonNullList<ItemStack> items) {
        this.items = items;
    }

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the input slot takes items, and never an empty stack.
        if (slot != SLOT_INPUT || stack.isEmpty()) {
            return false;
        }
        // Without a server level, such as on the client or before placement, any stack is accepted
        // because recipes are not checked there. On the server, only stacks with a matching
        // crushing recipe are accepted.
        return !(this.level instanceof ServerLevel level)
                || this.recipeCheck.getRecipeFor(new SingleRecipeInput(stack), level).isPresent();
    }

    @Override
    public int[] getSlotsForFace(Direction side) {
        // The exposed slots follow the face's item mode, so a BOTH face shows both slots.
        return switch (this.itemMode(side)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction side) {
        // Even on a BOTH or OUTPUT face, insertion only reaches the input slot, and only for
        // stacks canPlaceItem accepts.
        return side != null && this.itemMode(side).allowsInput() && slot == SLOT_INPUT && this.canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction side) {
        // Extraction only reaches the output slot, so automation can never pull unprocessed input
        // back out.
        return this.itemMode(side).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return this.worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Counts as loaded only while in a level, with its chunk present and not removed.
        return this.level != null && this.level.hasChunkAt(this.worldPosition) && !this.isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.CRUSHER;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace relativeFace) {
        return relativeFace.toWorld(this.front());
    }

    @Override
    public EnergyStorage arcaneEnergy(MachineRelativeFace relativeFace) {
        return this.energyFor(this.arcaneWorldFace(relativeFace));
    }

    @Override
    public Storage<ItemVariant> arcaneItemInput(MachineRelativeFace relativeFace) {
        // Input and output both resolve to the same face storage, whose face mode and slot rules
        // decide what actually moves.
        return this.itemsFor(this.arcaneWorldFace(relativeFace));
    }

    @Override
    public Storage<ItemVariant> arcaneItemOutput(MachineRelativeFace relativeFace) {
        return this.itemsFor(this.arcaneWorldFace(relativeFace));
    }

    /**
     * Guards the shared energy storage per side. Insert and extract return 0 when the side's mode
     * forbids that direction, while amount and capacity are always reported.
     */
    private final class SidedEnergyView implements EnergyStorage {
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // A fixed mode, used for the null-side view, overrides the side configuration.
            return this.fixedMode != null ? this.fixedMode : energyMode(this.worldSide);
        }

        @Override
        public boolean supportsInsertion() {
            return this.mode().allowsInput();
        }

        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            return this.supportsInsertion() ? energy.insert(maxAmount, transaction) : 0L;
        }

        @Override
        public boolean supportsExtraction() {
            return this.mode().allowsOutput();
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            return this.supportsExtraction() ? energy.extract(maxAmount, transaction) : 0L;
        }

        @Override
        public long getAmount() {
            return energy.getAmount();
        }

        @Override
        public long getCapacity() {
            return energy.getCapacity();
        }
    }

    /**
     * Read-only view of the machine's state for the menu. Values are computed on each get, and
     * indices outside 0 to 19 read as 0.
     */
    private final class CrusherData implements ContainerData {
        @Override
        public int get(int index) {
            // Stored energy is sent as two 16-bit halves
            if (index == DATA_ENERGY) return CrusherBlockEntity.this.storedEnergy() & 0xFFFF;
            // Capacity 40,000 fits in 16 bits, so its high half is reported as 0.
            if (index == DATA_CAPACITY) return 40_000;
            if (index == DATA_ENERGY_HIGH) return (CrusherBlockEntity.this.storedEnergy() >>> 16) & 0xFFFF;
            if (index == DATA_CAPACITY_HIGH) return 0;
            if (index == DATA_PROGRESS) return CrusherBlockEntity.this.processTicks;
            if (index == DATA_TOTAL) return CrusherBlockEntity.this.processTotal;
            // Matches the 30 energy extracted per powered tick in serverTick.
            if (index == DATA_ENERGY_PER_TICK) return 30;
            if (index == DATA_WORKING) return CrusherBlockEntity.this.getBlockState().getValue(CrusherBlock.ACTIVE) ? 1 : 0;
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return CrusherBlockEntity.this.sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_ENERGY_HIGH) {
                return CrusherBlockEntity.this.sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            return 0;
        }

        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
