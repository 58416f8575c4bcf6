/*
 * Runs a powered crafting machine that draws energy each tick to turn the three input slots into a
 * single output, with optional speed modules, an overclock mode followed by a cooldown, and
 * per-face energy and item routing. The static serverTick drives all processing: it looks up a
 * matching recipe, advances or resets progress, consumes energy, crafts through finishRecipe and
 * mirrors the working state into the block's ACTIVE property. Side rules are stored relative to
 * the block's facing and resolved to world directions on every access, so the energy views, item
 * wrappers and endpoint methods all follow rotation. Progress, overclock and side settings are
 * persisted, sent to clients in update packets and exposed to the menu through a read-only
 * ContainerData.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.EnergizerTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineOverclockTuning;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.EnergizerBlock;
import br.com.pritenix.machine.menu.EnergizerMenu;
import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.module.MachineModuleTuning;
import br.com.pritenix.machine.module.MachineModuleType;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.recipe.EnergizerRecipe;
import br.com.pritenix.recipe.EnergizerRecipeInput;
import br.com.pritenix.recipe.MachineRecipes;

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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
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

/**
 * Block entity for the energizer: a seven-slot container that also acts as an endpoint for the
 * arcane network, with energy held in an internal handler and exposed only through side-filtered
 * views.
 */
public final class EnergizerBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer,
        NeoForgeArcaneEndpoint {
    /**
     * Slot layout: 0, 1 and 6 are the recipe inputs, 2 is the output, 3 and 4 hold generic modules
     * and 5 holds the specialization module.
     */
    public static final int SLOT_PRIMARY_INPUT = 0;
    public static final int SLOT_CATALYST_INPUT = 1;
    public static final int SLOT_OUTPUT = 2;
    public static final int SLOT_GENERIC_MODULE_ONE = 3;
    public static final int SLOT_GENERIC_MODULE_TWO = 4;
    public static final int SLOT_SPECIALIZATION = 5;
    public static final int SLOT_TERTIARY_INPUT = 6;
    public static final int SLOT_COUNT = 7;
    /**
     * ContainerData indices read by the menu; energy side modes fill indices 9 to 14 and item side
     * modes 15 to 20, six each, which is why DATA_COUNT is 21.
     */
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_WORKING = 4;
    public static final int DATA_ENERGY_PER_TICK = 5;
    public static final int DATA_OVERCLOCK = 6;
    public static final int DATA_COOLDOWN = 7;
    public static final int DATA_COOLDOWN_TOTAL = 8;
    public static final int DATA_ENERGY_SIDE_START = 9;
    public static final int DATA_ITEM_SIDE_START = 15;
    public static final int DATA_COUNT = 21;

    /**
     * Save keys; side modes are stored as EnergySide or ItemSide followed by the face ordinal.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    /**
     * Slot arrays shared by getSlotsForFace, one for each connection mode; callers must not modify
     * them.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOTS = new int[]{SLOT_PRIMARY_INPUT, SLOT_CATALYST_INPUT, SLOT_TERTIARY_INPUT};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_PRIMARY_INPUT, SLOT_CATALYST_INPUT, SLOT_TERTIARY_INPUT, SLOT_OUTPUT};

    /**
     * Replaced wholesale by loadAdditional and setItems, so other code should read slots through
     * this field each time rather than keep a reference to the list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Per-direction handler caches, filled on first request; each view resolves its mode again on
     * every call, so a cached view stays correct after rotation or side changes.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Cached recipe lookup reused every tick, so repeated matches against the same recipe avoid a
     * full search.
     */
    private final RecipeManager.CachedCheck<EnergizerRecipeInput, EnergizerRecipe> recipeCheck =
            RecipeManager.createCheck(MachineRecipes.ENERGIZING.get());
    /**
     * Internal store with the tuning capacity and the same max transfer for insert and extract;
     * any change marks the block entity dirty so the energy is saved.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(EnergizerTuning.CAPACITY, EnergizerTuning.MAX_TRANSFER, EnergizerTuning.MAX_TRANSFER) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            EnergizerBlockEntity.this.setChanged();
        }
    };
    private final ContainerData data = new EnergizerData();
    /**
     * Records inventory transfer snapshots and calls inventoryTransferCommitted once the journal's
     * root commit goes through.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);
    /**
     * processTicks counts work ticks toward processTotal; processingRecipe is the recipe that
     * progress belongs to, and a different match resets the progress.
     */
    private int processTicks;
    private int processTotal;
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * overclockWorkTicks counts ticks actually worked while overclocked and sets the length of the
     * next cooldown; cooldownTicks counts down, and cooldownTotal keeps the starting length for
     * the progress display.
     */
    private boolean overclockEnabled;
    private int overclockWorkTicks;
    private int cooldownTicks;
    private int cooldownTotal;
    /**
     * Client-only animation clock; MIN_VALUE marks that no game time has been sampled yet.
     */
    private long clientEffectSampleTick = Long.MIN_VALUE;
    private float clientEffectTicks;

    public EnergizerBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ENERGIZER.get(), pos, state);
        // Defaults are set before any load, so loadAdditional falls back to them for faces whose
        // keys are missing.
        this.initializeDefaultSides();
    }

    /**
     * Every face accepts energy; items enter from back, left, right and top, leave from the
     * bottom, and the front stays closed to items.
     */
    private void initializeDefaultSides() {
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            this.sides.setEnergy(face, MachineConnectionMode.INPUT);
            this.sides.setItems(face, MachineConnectionMode.DISABLED);
        }

        this.sides.setItems(MachineRelativeFace.BACK, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.LEFT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.RIGHT, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.TOP, MachineConnectionMode.INPUT);
        this.sides.setItems(MachineRelativeFace.BOTTOM, MachineConnectionMode.OUTPUT);
    }

    /**
     * Server-only tick: the cooldown branch runs first and blocks all processing, a missing recipe
     * clears progress, and otherwise one tick of work is attempted and the machine is marked
     * active only if energy was paid.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, EnergizerBlockEntity blockEntity) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registered again on every tick; the index is expected to handle repeat registrations.
        ArcaneEndpointIndex.register(serverLevel, blockEntity);

        EnergizerRecipeInput input = blockEntity.recipeInput();
        // An empty primary slot skips the recipe search entirely and counts as no recipe.
        RecipeHolder<EnergizerRecipe> recipe = input.primary().isEmpty()
                ? null
                : blockEntity.recipeCheck.getRecipeFor(input, serverLevel).orElse(null);

        boolean working = false;
        boolean changed = false;

        // While cooling down nothing is processed, and the total is cleared when the count reaches
        // zero so the menu stops showing a cooldown bar.
        if (blockEntity.cooldownTicks > 0) {
            blockEntity.cooldownTicks--;
            if (blockEntity.cooldownTicks == 0) {
                blockEntity.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            // Losing the recipe ends an overclocked run, so accumulated overclock work turns into
            // a cooldown right away.
            if (blockEntity.overclockWorkTicks > 0) {
                blockEntity.startOverclockCooldown();
                changed = true;
            }
            // Only writes and flags a change when there is progress to clear, so an idle machine
            // does not mark itself dirty every tick.
            if (blockEntity.processTicks != 0 || blockEntity.processTotal != 0 || blockEntity.processingRecipe != null) {
                blockEntity.processTicks = 0;
                blockEntity.processTotal = 0;
                blockEntity.processingRecipe = null;
                changed = true;
            }
        } else {
            int accelerationModules = blockEntity.installedModuleCount(MachineModuleType.ACCELERATION);
            int efficiencyModules = blockEntity.installedModuleCount(MachineModuleType.EFFICIENCY);
            // The duration depends on overclock and acceleration modules, so it is recomputed
            // every tick to pick up module or mode changes mid-craft.
            int total = EnergizerTuning.processingTicks(blockEntity.overclockEnabled, accelerationModules);
            // A newly matched recipe, including the first one after loading, restarts progress at
            // zero with the current total.
            if (!recipe.id().equals(blockEntity.processingRecipe)) {
                blockEntity.processTicks = 0;
                blockEntity.processTotal = total;
                blockEntity.processingRecipe = recipe.id();
                changed = true;
            }

            // When modules or overclock change the duration, existing progress is rescaled to the
            // new total instead of being kept as a raw tick count.
            if (blockEntity.processTotal != total) {
                int previousTotal = blockEntity.processTotal;
                blockEntity.processTotal = total;
                blockEntity.processTicks = MachineModuleTuning.rescaleProgress(blockEntity.processTicks, previousTotal, total);
                changed = true;
            }

            // The result is assembled each tick before the output-space check; it is only inserted
            // when progress completes.
            ItemStack result = recipe.value().assemble(input);
            int energyPerTick = EnergizerTuning.energyPerTick(blockEntity.overclockEnabled, accelerationModules, efficiencyModules);
            // Progress needs output room plus a full tick's energy taken; the stored-energy check
            // comes first so a short buffer skips the extraction.
            if (blockEntity.canAcceptResult(result)
                    && blockEntity.storedEnergy() >= energyPerTick
                    && blockEntity.extractInternal(energyPerTick) == energyPerTick) {
                blockEntity.processTicks++;
                if (blockEntity.overclockEnabled) {
                    blockEntity.overclockWorkTicks++;
                }
                working = true;
                changed = true;

                // When the craft completes the counter goes back to zero but processingRecipe is
                // kept, so the next craft of the same recipe continues without another reset.
                if (blockEntity.processTicks >= blockEntity.processTotal) {
                    blockEntity.finishRecipe(recipe.value(), result);
                    blockEntity.processTicks = 0;
                }
            }
        }

        // The block state is only rewritten when the working flag flips, which keeps state updates
        // to transitions and not every tick.
        if (state.getValue(EnergizerBlock.ACTIVE) != working) {
            state = state.setValue(EnergizerBlock.ACTIVE, working);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }

        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Advances the client effect clock only by game ticks that passed while ACTIVE, so the
     * animation pauses when idle and resumes where it stopped. For example, sampled at 97 and now
     * at 100 while active, the clock gains 3 and returns that plus partialTicks; while inactive
     * the same gap is dropped.
     */
    public float effectAnimationTime(float partialTicks) {
        if (this.level == null) {
            return this.clientEffectTicks;
        }

        long gameTime = this.level.getGameTime();
        if (this.clientEffectSampleTick == Long.MIN_VALUE) {
            this.clientEffectSampleTick = gameTime;
        }
        // Clamped at zero so a game time earlier than the last sample cannot run the clock
        // backwards.
        long elapsed = Math.max(0, gameTime - this.clientEffectSampleTick);
        boolean active = this.getBlockState().hasProperty(EnergizerBlock.ACTIVE)
                && this.getBlockState().getValue(EnergizerBlock.ACTIVE);
        if (active && elapsed > 0) {
            this.clientEffectTicks += elapsed;
        }
        this.clientEffectSampleTick = gameTime;
        return active ? this.clientEffectTicks + partialTicks : this.clientEffectTicks;
    }

    /**
     * Builds the recipe input from the three input slots plus whether a core-synthesis module sits
     * in the specialization slot, which recipes can use to gate their match.
     */
    private EnergizerRecipeInput recipeInput() {
        return new EnergizerRecipeInput(
                this.items.get(SLOT_PRIMARY_INPUT),
                this.items.get(SLOT_CATALYST_INPUT),
                this.items.get(SLOT_TERTIARY_INPUT),
                this.hasCoreSynthesisSpecialization()
        );
    }

    private boolean hasCoreSynthesisSpecialization() {
        ItemStack specialization = this.items.get(SLOT_SPECIALIZATION);
        return specialization.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.CORE_SYNTHESIS;
    }

    /**
     * Returns a copy of the first non-empty input in primary, catalyst, tertiary order, or a copy
     * of the empty tertiary stack when all are empty.
     */
    public ItemStack visibleInput() {
        ItemStack primary = this.items.get(SLOT_PRIMARY_INPUT);
        if (!primary.isEmpty()) {
            return primary.copy();
        }
        ItemStack catalyst = this.items.get(SLOT_CATALYST_INPUT);
        if (!catalyst.isEmpty()) {
            return catalyst.copy();
        }
        return this.items.get(SLOT_TERTIARY_INPUT).copy();
    }

    /**
     * Accepts an empty output slot, or a matching stack with room for the whole result. For
     * example, with a limit of 64, 60 plus 4 fits but 61 plus 4 does not; an empty result is
     * always refused.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack current = this.items.get(SLOT_OUTPUT);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        // The limit is the lower of the container's limit for this stack and the item's own stack
        // size.
        int limit = Math.min(this.getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * Inserts the result and then consumes inputs by the recipe's counts; the caller has already
     * checked output room through canAcceptResult.
     */
    private void finishRecipe(EnergizerRecipe recipe, ItemStack result) {
        ItemStack output = this.items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // Copied so the output slot does not share the assembled stack object.
            this.items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        this.items.get(SLOT_PRIMARY_INPUT).shrink(recipe.primaryCount());
        // Optional ingredients are only shrunk when the recipe asks for a positive count.
        if (recipe.secondaryCount() > 0) {
            this.items.get(SLOT_CATALYST_INPUT).shrink(recipe.secondaryCount());
        }
        if (recipe.tertiaryCount() > 0) {
            this.items.get(SLOT_TERTIARY_INPUT).shrink(recipe.tertiaryCount());
        }

        if (this.level != null) {
            // Updates comparators after the contents change and plays a chime at the block for
            // nearby players, since the player argument is null.
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
            this.level.playSound(null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.65F, 1.25F);
        }
    }

    /**
     * Takes energy from the internal store in its own root transaction, bypassing the side views;
     * the transaction is committed only when something was taken.
     */
    private int extractInternal(int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            int extracted = this.energy.extract(amount, transaction);
            if (extracted > 0) {
                transaction.commit();
            }
            return extracted;
        }
    }

    private int storedEnergy() {
        return this.energy.getAmountAsInt();
    }

    /**
     * Counts modules of the given type in the two generic module slots.
     */
    private int installedModuleCount(MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(
                this,
                SLOT_GENERIC_MODULE_ONE,
                SLOT_GENERIC_MODULE_TWO,
                type
        );
    }

    /**
     * A null direction gets a new unsided view that always allows both directions; real directions
     * get a cached view filtered by that face's energy mode.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return this.energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * No item handler is given for a null direction; each side's wrapper applies the face rules in
     * getSlotsForFace and the canPlace and canTake methods below.
     */
    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return this.itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    /**
     * Falls back to north when the state has no facing property, so side lookups still work.
     */
    private Direction front() {
        BlockState state = this.getBlockState();
        return state.hasProperty(EnergizerBlock.FACING) ? state.getValue(EnergizerBlock.FACING) : Direction.NORTH;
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
     * Starts a cooldown sized from the overclocked work only when overclock is on and work was
     * done; in every case the work counter is cleared.
     */
    private void startOverclockCooldown() {
        if (this.overclockEnabled && this.overclockWorkTicks > 0) {
            this.cooldownTotal = MachineOverclockTuning.cooldownTicks(this.overclockWorkTicks);
            this.cooldownTicks = this.cooldownTotal;
            this.overclockWorkTicks = 0;
        } else {
            this.overclockWorkTicks = 0;
        }
    }

    // Button ids: 3 toggles overclock, 10-15 cycle energy sides, 16 disables all energy sides,
    // 20-25 cycle item sides, 26 disables all item sides.
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == EnergizerMenu.TOGGLE_OVERCLOCK) {
            // The mode cannot be toggled while a craft has progress, and overclock cannot be
            // turned back on during a cooldown; turning it off during a cooldown is allowed.
            if (this.processTicks > 0 || (this.cooldownTicks > 0 && !this.overclockEnabled)) {
                return false;
            }
            // Turning overclock off after overclocked work charges the cooldown for that work
            // before the flag flips.
            if (this.overclockEnabled && this.overclockWorkTicks > 0) {
                this.startOverclockCooldown();
            }
            this.overclockEnabled = !this.overclockEnabled;
            // A fresh overclock run starts its work count from zero.
            if (this.overclockEnabled) {
                this.overclockWorkTicks = 0;
            }
        } else if (buttonId == EnergizerMenu.DISABLE_ALL_ENERGY) {
            this.sides.disableAllEnergy();
        } else if (buttonId == EnergizerMenu.DISABLE_ALL_ITEMS) {
            this.sides.disableAllItems();
        } else if (buttonId >= EnergizerMenu.ENERGY_SIDE_BUTTON_START && buttonId < 16) {
            this.sides.cycleEnergy(MachineRelativeFace.values()[buttonId - EnergizerMenu.ENERGY_SIDE_BUTTON_START]);
        } else if (buttonId >= EnergizerMenu.ITEM_SIDE_BUTTON_START && buttonId < 26) {
            this.sides.cycleItems(MachineRelativeFace.values()[buttonId - EnergizerMenu.ITEM_SIDE_BUTTON_START]);
        } else {
            return false;
        }
        // Each accepted button saves and pushes a block update to clients; rejected buttons return
        // false and change nothing.
        this.changedAndSync();
        return true;
    }

    /**
     * Marks the data dirty and, on the server, sends the block entity update packet so clients see
     * the new side and overclock settings.
     */
    private void changedAndSync() {
        this.setChanged();
        if (this.level != null && !this.level.isClientSide()) {
            BlockState state = this.getBlockState();
            this.level.sendBlockUpdated(this.worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Starts from a fresh empty list so slots missing from the save come back empty and do not
        // keep old items.
        this.items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, this.items);
        // Stored energy is clamped into 0 to capacity, and the negative counters are lifted to
        // zero.
        this.energy.set(Math.max(0, Math.min(EnergizerTuning.CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        this.processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        this.processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        this.processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        this.overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        this.overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        this.cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // The cooldown total is never below the remaining ticks: saved 40 with no total gives 40,
        // and saved 40 with a total of 30 also gives 40.
        this.cooldownTotal = Math.max(this.cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, this.cooldownTicks));
        // Progress is held below the total, so a save of 250 out of 200 loads as 199 and the next
        // working tick finishes the craft.
        if (this.processTotal > 0) {
            this.processTicks = Math.min(this.processTicks, this.processTotal - 1);
        }
        // Missing side keys keep the current mode, which is the constructor default on first load.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            this.sides.setEnergy(face, MachineConnectionMode.byOrdinal(
                    input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), this.sides.energy(face).ordinal())));
            this.sides.setItems(face, MachineConnectionMode.byOrdinal(
                    input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(), this.sides.items(face).ordinal())));
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.items);
        output.putInt(ENERGY_KEY, this.storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, this.processTicks);
        output.putInt(PROCESS_TOTAL_KEY, this.processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, this.processingRecipe);
        output.putBoolean(OVERCLOCK_KEY, this.overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, this.overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, this.cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, this.cooldownTotal);
        // Sides are keyed by face ordinal, so changing the order of MachineRelativeFace would
        // remap saved side settings.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), this.sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), this.sides.items(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client update tag carries the full custom save data, inventory and side settings
        // included.
        return this.saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.energizer");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new EnergizerMenu(
                containerId,
                inventory,
                this,
                this.data,
                ContainerLevelAccess.create(this.level, this.worldPosition)
        );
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

    /**
     * Called for each slot change made through a transfer transaction; the journal ties the change
     * to that transaction so the commit callback runs only if it commits.
     */
    @Override
    public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        this.inventoryTransferJournal.updateSnapshots(transaction);
    }

    /**
     * Runs after a committed external transfer and, on the server, updates comparators once.
     */
    private void inventoryTransferCommitted() {
        if (this.level != null && !this.level.isClientSide()) {
            this.level.updateNeighbourForOutputSignal(this.worldPosition, this.getBlockState().getBlock());
        }
    }

    /**
     * Module slots follow the module rules; otherwise only non-empty stacks in the three input
     * slots pass, and on the server each must fit that slot's role in some energizer recipe.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_GENERIC_MODULE_ONE || slot == SLOT_GENERIC_MODULE_TWO || slot == SLOT_SPECIALIZATION) {
            return MachineModuleInventoryRules.canPlace(
                    this,
                    slot,
                    SLOT_GENERIC_MODULE_ONE,
                    SLOT_GENERIC_MODULE_TWO,
                    SLOT_SPECIALIZATION,
                    MachineModuleTarget.ENERGIZER,
                    stack
            );
        }
        if (stack.isEmpty() || (slot != SLOT_PRIMARY_INPUT && slot != SLOT_CATALYST_INPUT && slot != SLOT_TERTIARY_INPUT)) {
            return false;
        }
        // Without a server level the recipe check is skipped and the input is accepted, so only
        // the server applies the recipe filter.
        return !(this.level instanceof ServerLevel serverLevel) || acceptsRecipeInput(serverLevel, slot, stack);
    }

    /**
     * Scans every loaded recipe on each call and returns true when any energizer recipe accepts
     * the stack in the role matching the slot.
     */
    private static boolean acceptsRecipeInput(ServerLevel level, int slot, ItemStack stack) {
        for (RecipeHolder<?> holder : level.recipeAccess().getRecipes()) {
            if (holder.value() instanceof EnergizerRecipe recipe) {
                if (slot == SLOT_PRIMARY_INPUT && recipe.acceptsPrimary(stack)) {
                    return true;
                }
                if (slot == SLOT_CATALYST_INPUT && recipe.acceptsSecondary(stack)) {
                    return true;
                }
                if (slot == SLOT_TERTIARY_INPUT && recipe.acceptsTertiary(stack)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // The switch covers all four connection modes, so each face gets one of the shared slot
        // arrays.
        return switch (this.itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOTS;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // Insertion needs a real face that allows input, one of the three input slots, and the
        // normal placement rules.
        return direction != null
                && this.itemMode(direction).allowsInput()
                && (slot == SLOT_PRIMARY_INPUT || slot == SLOT_CATALYST_INPUT || slot == SLOT_TERTIARY_INPUT)
                && this.canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Extraction only works on the output slot and only on faces that allow output.
        return this.itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return this.worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // The endpoint counts as loaded only while it has a level, its chunk is loaded and it has
        // not been removed.
        return this.level != null && this.level.hasChunkAt(this.worldPosition) && !this.isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ENERGIZER;
    }

    /**
     * Converts a facing-relative face into a world direction using the current facing.
     */
    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return face.toWorld(this.front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return this.energyFor(this.arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        return this.itemsFor(this.arcaneWorldFace(face));
    }

    /**
     * Input and output use the same side wrapper; the face's item mode decides which operations
     * succeed.
     */
    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return this.itemsFor(this.arcaneWorldFace(face));
    }

    /**
     * Energy view for one side: with a fixed mode it ignores side settings, otherwise it reads the
     * mode of its world side on every call.
     */
    private final class SidedEnergyView implements EnergyHandler {
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            return this.fixedMode != null ? this.fixedMode : EnergizerBlockEntity.this.energyMode(this.worldSide);
        }

        /**
         * Reports the shared store's amount and capacity whatever the side's mode.
         */
        @Override
        public long getAmountAsLong() {
            return EnergizerBlockEntity.this.storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return EnergizerTuning.CAPACITY;
        }

        /**
         * Operations blocked by the mode move nothing and return 0; allowed ones go straight to
         * the shared store within the caller's transaction.
         */
        @Override
        public int insert(int amount, TransactionContext transaction) {
            return this.mode().allowsInput() ? EnergizerBlockEntity.this.energy.insert(amount, transaction) : 0;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return this.mode().allowsOutput() ? EnergizerBlockEntity.this.energy.extract(amount, transaction) : 0;
        }
    }

    /**
     * Read-only view of machine state for the menu; each value is computed when read, so the menu
     * always sees the current state.
     */
    private final class EnergizerData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return EnergizerBlockEntity.this.storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return EnergizerTuning.CAPACITY;
            }
            if (index == DATA_PROGRESS) {
                return EnergizerBlockEntity.this.processTicks;
            }
            if (index == DATA_TOTAL) {
                return EnergizerBlockEntity.this.processTotal;
            }
            if (index == DATA_WORKING) {
                return EnergizerBlockEntity.this.getBlockState().getValue(EnergizerBlock.ACTIVE) ? 1 : 0;
            }
            // Shows the energy cost from the current overclock and module setup, which may differ
            // from the cost of a craft still in progress.
            if (index == DATA_ENERGY_PER_TICK) {
                return EnergizerTuning.energyPerTick(
                        EnergizerBlockEntity.this.overclockEnabled,
                        EnergizerBlockEntity.this.installedModuleCount(MachineModuleType.ACCELERATION),
                        EnergizerBlockEntity.this.installedModuleCount(MachineModuleType.EFFICIENCY)
                );
            }
            if (index == DATA_OVERCLOCK) {
                return EnergizerBlockEntity.this.overclockEnabled ? 1 : 0;
            }
            if (index == DATA_COOLDOWN) {
                return EnergizerBlockEntity.this.cooldownTicks;
            }
            if (index == DATA_COOLDOWN_TOTAL) {
                return EnergizerBlockEntity.this.cooldownTotal;
            }
            // Indices 9 to 14 give energy side mode ordinals and 15 to 20 item side mode ordinals,
            // by relative face ordinal; any unknown index reads as 0.
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return EnergizerBlockEntity.this.sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_COUNT) {
                return EnergizerBlockEntity.this.sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            return 0;
        }

        /**
         * Writes are ignored; every value is derived from the block entity's own state.
         */
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    }
}
