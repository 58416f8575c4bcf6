/*
 * A block entity for a machine that runs each server tick on stored energy and turns the item in
 * its input slot into a crushing recipe's result. When a mineral beneficiation module sits in the
 * specialization slot, it also yields a bonus output after a set number of finished operations.
 * serverTick drives the cycle in order: overclock cooldown, recipe lookup, progress, energy draw,
 * completion. Side settings are stored per machine-relative face and mapped to world directions
 * through the block's FACING. The per-direction energy and item views apply those settings to
 * automation. CrusherData exposes the same state to the menu as 21 ints, and
 * loadAdditional/saveAdditional persist it.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.CrusherTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineOverclockTuning;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.CrusherBlock;
import br.com.pritenix.machine.menu.CrusherMenu;
import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.module.MachineModuleTuning;
import br.com.pritenix.machine.module.MachineModuleType;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;
import br.com.pritenix.recipe.CrusherRecipe;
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
import net.minecraft.world.item.crafting.SingleRecipeInput;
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

public final class CrusherBlockEntity extends BaseContainerBlockEntity
        implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Indices into items. Slots 2 and 3 hold generic modules and slot 4 the specialization module.
     * Slots 1 and 5 receive the normal and beneficiation outputs.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_GENERIC_MODULE_ONE = 2;
    public static final int SLOT_GENERIC_MODULE_TWO = 3;
    public static final int SLOT_SPECIALIZATION = 4;
    public static final int SLOT_BENEFICIATION_OUTPUT = 5;
    public static final int SLOT_COUNT = 6;

    /**
     * Indices served by CrusherData. Indices 9..14 report the energy mode and 15..20 the item mode
     * of each MachineRelativeFace, in ordinal order, as that mode's ordinal.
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
     * Persistence keys. The two side prefixes get the face ordinal appended, for example ItemSide3
     * for the face with ordinal 3.
     */
    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String BENEFICIATION_OPERATIONS_KEY = "BeneficiationOperations";
    private static final String BENEFICIATION_RECIPE_KEY = "BeneficiationRecipe";
    private static final String OVERCLOCK_KEY = "OverclockEnabled";
    private static final String OVERCLOCK_WORK_TICKS_KEY = "OverclockWorkTicks";
    private static final String COOLDOWN_TICKS_KEY = "CooldownTicks";
    private static final String COOLDOWN_TOTAL_KEY = "CooldownTotal";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    /**
     * Shared, fixed slot arrays returned by getSlotsForFace for each item connection mode.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = {SLOT_INPUT};
    private static final int[] OUTPUT_SLOTS = {SLOT_OUTPUT, SLOT_BENEFICIATION_OUTPUT};
    private static final int[] BOTH_SLOTS = {SLOT_INPUT, SLOT_OUTPUT, SLOT_BENEFICIATION_OUTPUT};

    /**
     * Replaced as a whole by loadAdditional and setItems, so no other object should hold on to
     * this list instance.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Filled lazily, one view per world direction. The views read the side mode on every call, so
     * cached instances still follow later side changes and rotations.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Reused for every lookup from serverTick and canPlaceItem, both input and slot checks.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, CrusherRecipe> recipeCheck =
            RecipeManager.createCheck(MachineRecipes.CRUSHING.get());
    /**
     * Internal buffer whose external insert and extract are each capped at MAX_EXTERNAL_TRANSFER.
     * Every change marks the block entity dirty.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            CrusherTuning.CAPACITY,
            CrusherTuning.MAX_EXTERNAL_TRANSFER,
            CrusherTuning.MAX_EXTERNAL_TRANSFER
    ) {
        @Override
        protected void onEnergyChanged(int previousAmount) {
            CrusherBlockEntity.this.setChanged();
        }
    };
    private final ContainerData data = new CrusherData();
    /**
     * Collects snapshots from onTransfer and calls inventoryTransferCommitted once the surrounding
     * transaction commits.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);
    /**
     * Progress belongs to processingRecipe. serverTick resets it to zero whenever the matched
     * recipe differs from this key.
     */
    private int processTicks;
    private int processTotal;
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * Finished operations of beneficiationRecipe that have not yet paid out a bonus. Another
     * recipe restarts the count from zero.
     */
    private int beneficiationOperations;
    @Nullable
    private ResourceKey<Recipe<?>> beneficiationRecipe;
    /**
     * overclockWorkTicks counts ticks worked while overclocked and sets the cooldown length.
     * During a cooldown the machine does no work.
     */
    private boolean overclockEnabled;
    private int overclockWorkTicks;
    private int cooldownTicks;
    private int cooldownTotal;
    /**
     * Client animation state. Long.MIN_VALUE marks that no game time has been sampled yet.
     */
    private long clientWheelSampleTick = Long.MIN_VALUE;
    private float clientWheelTicks;

    public CrusherBlockEntity(final BlockPos pos, final BlockState state) {
        super(TechnologyBlockEntities.CRUSHER.get(), pos, state);
        // Defaults are set before any load, so loadAdditional keeps them for faces whose keys are
        // missing.
        initializeDefaultSides();
    }

    /**
     * Energy enters on every face. Items enter on back, left, right and top and leave through the
     * bottom. Any other face stays disabled for items.
     */
    private void initializeDefaultSides() {
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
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
     * Every branch below ends by syncing ACTIVE and marking the entity dirty when anything
     * changed. A cooldown tick skips work entirely, even though the recipe was already looked up.
     */
    public static void serverTick(
            final Level level,
            final BlockPos pos,
            BlockState state,
            final CrusherBlockEntity crusher) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Runs on every server tick, not only on the first one.
        ArcaneEndpointIndex.register(serverLevel, crusher);
        final ItemStack ingredient = crusher.items.get(SLOT_INPUT);
        // Null when the input is empty or no crushing recipe matches it. Both cases go to the idle
        // branch.
        final var recipe = ingredient.isEmpty()
                ? null
                : crusher.recipeCheck.getRecipeFor(new SingleRecipeInput(ingredient), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;

        // Counts down one per tick. cooldownTotal is cleared at zero so the menu stops showing a
        // cooldown.
        if (crusher.cooldownTicks > 0) {
            crusher.cooldownTicks--;
            if (crusher.cooldownTicks == 0) {
                crusher.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            // Losing the recipe ends an overclocked run. Work done so far turns into a cooldown,
            // and any progress is discarded.
            if (crusher.overclockWorkTicks > 0) {
                crusher.startOverclockCooldown();
                changed = true;
            }
            if (crusher.processTicks != 0 || crusher.processTotal != 0 || crusher.processingRecipe != null) {
                crusher.processTicks = 0;
                crusher.processTotal = 0;
                crusher.processingRecipe = null;
                changed = true;
            }
        } else {
            final int accelerationModules = crusher.installedModuleCount(MachineModuleType.ACCELERATION);
            final int efficiencyModules = crusher.installedModuleCount(MachineModuleType.EFFICIENCY);
            // Processing length depends on overclock and the acceleration module count. Efficiency
            // modules only affect energy use.
            final int total = CrusherTuning.processingTicks(
                    crusher.overclockEnabled,
                    accelerationModules
            );
            // A new or different recipe starts from zero. equals on a null processingRecipe is
            // false, so the first matched recipe also lands here.
            if (!recipe.id().equals(crusher.processingRecipe)) {
                crusher.processTicks = 0;
                crusher.processTotal = total;
                crusher.processingRecipe = recipe.id();
                changed = true;
            }
            // The total can change mid-run when overclock or modules change. Progress is rescaled
            // to the new total, so partial work carries over instead of being lost or finishing at
            // once.
            if (crusher.processTotal != total) {
                final int previousTotal = crusher.processTotal;
                crusher.processTotal = total;
                crusher.processTicks = MachineModuleTuning.rescaleProgress(
                        crusher.processTicks,
                        previousTotal,
                        total
                );
                changed = true;
            }

            final var input = new SingleRecipeInput(ingredient);
            // Assembled on every tick only to test output space. The stack is inserted only when
            // the operation completes.
            final var result = recipe.value().assemble(input);
            final var beneficiationResult = recipe.value().beneficiationResult();
            // Computed once and used for both the bonus space check and finishRecipe, so the two
            // decisions always agree.
            final boolean beneficiationDue = crusher.beneficiationDue(recipe);
            final int energyPerTick = CrusherTuning.energyPerTick(
                    crusher.overclockEnabled,
                    accelerationModules,
                    efficiencyModules
            );

            // Short-circuit order matters: energy is drawn only when both output slots have room
            // and the buffer holds a full tick's cost. A blocked output therefore stalls without
            // spending energy. canAcceptResult rejects empty results, so a recipe with an empty
            // result never progresses.
            if (crusher.canAcceptResult(SLOT_OUTPUT, result)
                    && (!beneficiationDue || crusher.canAcceptResult(SLOT_BENEFICIATION_OUTPUT, beneficiationResult))
                    && crusher.storedEnergy() >= energyPerTick
                    && crusher.extractInternal(energyPerTick) == energyPerTick) {
                crusher.processTicks++;
                if (crusher.overclockEnabled) {
                    crusher.overclockWorkTicks++;
                }
                working = true;
                changed = true;

                // Only processTicks is reset. processTotal and processingRecipe are kept, so the
                // next input item of the same recipe starts a new run at once.
                if (crusher.processTicks >= crusher.processTotal) {
                    crusher.finishRecipe(recipe, result, beneficiationResult, beneficiationDue);
                    crusher.processTicks = 0;
                }
            }
        }

        // ACTIVE is true only on ticks that actually spent energy. The block state is written only
        // when it flips.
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
     * Advances the wheel only by game ticks that pass while the block is ACTIVE, so it freezes
     * when idle and resumes without a jump. For example, last sample at 100, now 103 and active
     * adds 3, and the partial tick is added only while active.
     */
    public float wheelAnimationTime(final float partialTicks) {
        if (level == null) {
            return clientWheelTicks;
        }
        final long gameTime = level.getGameTime();
        if (clientWheelSampleTick == Long.MIN_VALUE) {
            clientWheelSampleTick = gameTime;
        }
        // Clamped at zero, so game time moving backwards never rewinds the wheel.
        final long elapsed = Math.max(0L, gameTime - clientWheelSampleTick);
        final boolean active = getBlockState().hasProperty(CrusherBlock.ACTIVE)
                && getBlockState().getValue(CrusherBlock.ACTIVE);
        if (active && elapsed > 0L) {
            clientWheelTicks += elapsed;
        }
        clientWheelSampleTick = gameTime;
        return active ? clientWheelTicks + partialTicks : clientWheelTicks;
    }

    /**
     * For example, with 60 matching items in the slot, a result of 4 fits a limit of 64, while 61
     * plus 4 does not. The limit is the smaller of the container's and the item's maximum stack
     * size.
     */
    private boolean canAcceptResult(final int slot, final ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        final ItemStack current = items.get(slot);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        final int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * True when the current operation will be the one that pays the bonus. For example, with three
     * operations required and two already counted for this recipe, 2 + 1 >= 3 is due. After a
     * recipe switch the count is treated as 0.
     */
    private boolean beneficiationDue(final RecipeHolder<CrusherRecipe> recipe) {
        final CrusherRecipe value = recipe.value();
        if (!hasMineralBeneficiationSpecialization()
                || value.beneficiationOperations() <= 0
                || value.beneficiationResult().isEmpty()) {
            return false;
        }
        final int completed = recipe.id().equals(beneficiationRecipe) ? beneficiationOperations : 0;
        return completed + 1 >= value.beneficiationOperations();
    }

    private boolean hasMineralBeneficiationSpecialization() {
        final ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        return specialization.getItem() instanceof MachineModuleItem module
                && module.type() == MachineModuleType.MINERAL_BENEFICIATION;
    }

    /**
     * Expects canAcceptResult to have passed for every slot it fills. It inserts the outputs,
     * updates the beneficiation counter, then consumes one input item.
     */
    private void finishRecipe(
            final RecipeHolder<CrusherRecipe> recipe,
            final ItemStack result,
            final ItemStack beneficiationResult,
            final boolean beneficiationDue) {
        insertResult(SLOT_OUTPUT, result);
        // Same preconditions as beneficiationDue. Without the specialization module, the counter
        // and its recipe are left as they were.
        if (hasMineralBeneficiationSpecialization()
                && !beneficiationResult.isEmpty()
                && recipe.value().beneficiationOperations() > 0) {
            final int completed = recipe.id().equals(beneficiationRecipe) ? beneficiationOperations : 0;
            // Paying the bonus resets the counter to 0. Otherwise the count grows by one, and the
            // recipe key is reset so that a count started by another recipe begins again at 1.
            if (beneficiationDue) {
                insertResult(SLOT_BENEFICIATION_OUTPUT, beneficiationResult);
                beneficiationOperations = 0;
            } else {
                beneficiationOperations = completed + 1;
            }
            beneficiationRecipe = recipe.id();
        }

        // Exactly one input item is consumed per finished operation, after the outputs are stored.
        items.get(SLOT_INPUT).shrink(1);
        if (level != null) {
            // Comparators see the changed contents, and a grindstone sound plays at the block.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 0.55F, 0.85F);
        }
    }

    /**
     * An empty slot gets a copy, so the recipe's stack is never stored directly. A filled slot
     * grows by the result count, relying on the earlier capacity check.
     */
    private void insertResult(final int slot, final ItemStack result) {
        final ItemStack output = items.get(slot);
        if (output.isEmpty()) {
            items.set(slot, result.copy());
        } else {
            output.grow(result.getCount());
        }
    }

    /**
     * Uses its own root transaction. It commits whenever any energy was taken and returns the
     * amount actually removed, which serverTick compares with the amount requested.
     */
    private int extractInternal(final int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            final int extracted = energy.extract(amount, transaction);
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
     * Only the two generic module slots are counted. The specialization slot is checked separately
     * by hasMineralBeneficiationSpecialization.
     */
    private int installedModuleCount(final MachineModuleType type) {
        return MachineModuleInventoryRules.installedCount(this, SLOT_GENERIC_MODULE_ONE, SLOT_GENERIC_MODULE_TWO, type);
    }

    /**
     * A null direction gets a fresh view fixed to BOTH, which ignores the side settings. Each real
     * direction gets a cached view that follows the configured mode for that side.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable final Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * No item access without a side. Each direction's wrapper goes through getSlotsForFace and the
     * face-based place and take checks of this container.
     */
    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable final Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(
                direction,
                side -> new WorldlyContainerWrapper(this, side)
        );
    }

    /**
     * NORTH is the fallback when the state has no FACING property, so side lookups never fail.
     */
    private Direction front() {
        final BlockState state = getBlockState();
        return state.hasProperty(CrusherBlock.FACING)
                ? state.getValue(CrusherBlock.FACING)
                : Direction.NORTH;
    }

    /**
     * Side settings are stored relative to the front and resolved to a world direction here on
     * each call.
     */
    private MachineConnectionMode energyMode(final Direction worldSide) {
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(final Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    public ContainerData dataAccess() {
        return data;
    }

    /**
     * The cooldown is derived from the work done while overclocked, and the work counter is
     * cleared. Without overclock or prior work only the counter is cleared, and no cooldown
     * starts.
     */
    private void startOverclockCooldown() {
        if (overclockEnabled && overclockWorkTicks > 0) {
            cooldownTotal = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
            cooldownTicks = cooldownTotal;
            overclockWorkTicks = 0;
        } else {
            overclockWorkTicks = 0;
        }
    }

    /**
     * Returns false for a refused or unknown button and true after any accepted change, which is
     * also sent to clients.
     */
    public boolean handleButton(final Player player, final int buttonId) {
        if (buttonId == CrusherMenu.TOGGLE_OVERCLOCK) {
            // The overclock toggle is refused while an item is in progress. It is also refused
            // when overclock is off and a cooldown is still running, so overclock cannot be turned
            // back on before the cooldown ends.
            if (processTicks > 0 || (cooldownTicks > 0 && !overclockEnabled)) {
                return false;
            }
            // Turning overclock off after overclocked work starts a cooldown. Turning it on clears
            // the work counter for a new run.
            if (overclockEnabled && overclockWorkTicks > 0) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
            if (overclockEnabled) {
                overclockWorkTicks = 0;
            }
        } else if (buttonId == CrusherMenu.DISABLE_ALL_ENERGY) {
            sides.disableAllEnergy();
        } else if (buttonId == CrusherMenu.DISABLE_ALL_ITEMS) {
            sides.disableAllItems();
        } else if (buttonId >= CrusherMenu.ENERGY_SIDE_BUTTON_START
                && buttonId < 16) {
            // The button offset picks the face by ordinal. For example, ENERGY_SIDE_BUTTON_START +
            // 2 cycles the face with ordinal 2. The item range works the same way from
            // ITEM_SIDE_BUTTON_START.
            sides.cycleEnergy(MachineRelativeFace.values()[
                    buttonId - CrusherMenu.ENERGY_SIDE_BUTTON_START
                    ]);
        } else if (buttonId >= CrusherMenu.ITEM_SIDE_BUTTON_START
                && buttonId < 26) {
            sides.cycleItems(MachineRelativeFace.values()[
                    buttonId - CrusherMenu.ITEM_SIDE_BUTTON_START
                    ]);
        } else {
            return false;
        }
        changedAndSync();
        return true;
    }

    /**
     * Marks the entity dirty and, on the server, sends a block update so clients receive the new
     * side and overclock state through getUpdateTag.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            final var state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Values are clamped: energy to 0..CAPACITY, counters to zero or more, and cooldownTotal to at
     * least cooldownTicks. Side modes fall back to the constructor defaults when their keys are
     * absent.
     */
    @Override
    protected void loadAdditional(final ValueInput input) {
        super.loadAdditional(input);
        // A fresh list ensures slots absent from the saved data load as empty rather than keeping
        // earlier contents.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        energy.set(Math.max(0, Math.min(CrusherTuning.CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        beneficiationOperations = Math.max(0, input.getIntOr(BENEFICIATION_OPERATIONS_KEY, 0));
        beneficiationRecipe = input.read(BENEFICIATION_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        // A loaded run is held one tick short of its total, so finishing still takes at least one
        // more tick of work.
        if (processTotal > 0) {
            processTicks = Math.min(processTicks, processTotal - 1);
        }
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(
                    face,
                    MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal()))
            );
            sides.setItems(
                    face,
                    MachineConnectionMode.byOrdinal(input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal()))
            );
        }
    }

    /**
     * Writes the same keys loadAdditional reads, with each side mode stored as its enum ordinal.
     */
    @Override
    protected void saveAdditional(final ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putInt(BENEFICIATION_OPERATIONS_KEY, beneficiationOperations);
        output.storeNullable(BENEFICIATION_RECIPE_KEY, Recipe.KEY_CODEC, beneficiationRecipe);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        for (final MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    /**
     * Clients receive the full custom data, including items, energy, progress and sides, both on
     * chunk load and through block update packets.
     */
    @Override
    public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    @Nullable
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.crusher");
    }

    @Override
    protected AbstractContainerMenu createMenu(final int containerId, final Inventory inventory) {
        return new CrusherMenu(
                containerId,
                inventory,
                this,
                data,
                ContainerLevelAccess.create(level, worldPosition)
        );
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
    protected void setItems(final NonNullList<ItemStack> items) {
        this.items = items;
    }

    /**
     * Records a snapshot for this transaction so the commit callback runs only if the transfer is
     * committed.
     */
    public void onTransfer(final int slot, final int amountChange, final TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    /**
     * Only a committed transfer notifies comparators, and only on the server.
     */
    private void inventoryTransferCommitted() {
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * The input accepts a stack only when the server finds a matching recipe. On the client any
     * non-empty stack passes, since no ServerLevel is available there. Module slots follow the
     * module rules, and every output slot refuses placement.
     */
    @Override
    public boolean canPlaceItem(final int slot, final ItemStack stack) {
        return switch (slot) {
            case SLOT_INPUT -> !stack.isEmpty()
                    && (!(level instanceof ServerLevel serverLevel)
                    || recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent());
            case SLOT_GENERIC_MODULE_ONE, SLOT_GENERIC_MODULE_TWO, SLOT_SPECIALIZATION ->
                    MachineModuleInventoryRules.canPlace(
                            this,
                            slot,
                            SLOT_GENERIC_MODULE_ONE,
                            SLOT_GENERIC_MODULE_TWO,
                            SLOT_SPECIALIZATION,
                            MachineModuleTarget.CRUSHER,
                            stack
                    );
            default -> false;
        };
    }

    /**
     * The item mode of the world side picks the slots exposed to automation on that side.
     */
    @Override
    public int[] getSlotsForFace(final Direction direction) {
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOTS;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(
            final int slot,
            final ItemStack stack,
            @Nullable final Direction direction) {
        // Even in BOTH mode, which exposes the output slots, automation can insert only into the
        // input slot. A null side is refused.
        return direction != null
                && itemMode(direction).allowsInput()
                && slot == SLOT_INPUT
                && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(final int slot, final ItemStack stack, final Direction direction) {
        // Automation can take only from the two output slots, and only through sides whose mode
        // allows output.
        return itemMode(direction).allowsOutput()
                && (slot == SLOT_OUTPUT || slot == SLOT_BENEFICIATION_OUTPUT);
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Counts as loaded only with a level, a loaded chunk at its position, and not removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.CRUSHER;
    }

    /**
     * Converts a machine-relative face to the world direction for the current facing.
     */
    @Override
    public Direction arcaneWorldFace(final MachineRelativeFace face) {
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(final MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(final MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Returns the same handler as arcaneItemInput for that face. Which slots can fill or drain it
     * depends on the side's item mode.
     */
    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(final MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Energy handler bound to one world side, or to a fixed mode when fixedMode is set. It
     * forwards to the shared buffer only in the directions that mode allows, and returns 0
     * otherwise.
     */
    private final class SidedEnergyView implements EnergyHandler {
        @Nullable
        private final Direction worldSide;
        @Nullable
        private final MachineConnectionMode fixedMode;

        private SidedEnergyView(
                @Nullable final Direction worldSide,
                @Nullable final MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // Resolved on each call, so the view follows side changes and block rotation.
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }

        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return CrusherTuning.CAPACITY;
        }

        @Override
        public int insert(final int amount, final TransactionContext transaction) {
            return mode().allowsInput() ? energy.insert(amount, transaction) : 0;
        }

        @Override
        public int extract(final int amount, final TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(amount, transaction) : 0;
        }
    }

    /**
     * Values are computed live on every get, so the menu reads current state without copies.
     * Client-side set calls are ignored.
     */
    private final class CrusherData implements ContainerData {
        @Override
        public int get(final int index) {
            return switch (index) {
                case DATA_ENERGY -> storedEnergy();
                case DATA_CAPACITY -> CrusherTuning.CAPACITY;
                case DATA_PROGRESS -> processTicks;
                case DATA_TOTAL -> processTotal;
                // Reads the ACTIVE property directly, so it matches what serverTick last wrote to
                // the block state.
                case DATA_WORKING -> getBlockState().getValue(CrusherBlock.ACTIVE) ? 1 : 0;
                // Recomputed from the current modules and overclock on each query, using the same
                // formula as serverTick.
                case DATA_ENERGY_PER_TICK -> CrusherTuning.energyPerTick(
                        overclockEnabled,
                        installedModuleCount(MachineModuleType.ACCELERATION),
                        installedModuleCount(MachineModuleType.EFFICIENCY)
                );
                case DATA_OVERCLOCK -> overclockEnabled ? 1 : 0;
                case DATA_COOLDOWN -> cooldownTicks;
                case DATA_COOLDOWN_TOTAL -> cooldownTotal;
                default -> sidedValue(index);
            };
        }

        /**
         * For example, index 16 returns the item mode ordinal of the face with ordinal 1. Indices
         * outside 9..20 return 0.
         */
        private int sidedValue(final int index) {
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_COUNT) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            return 0;
        }

        @Override
        public void set(final int index, final int value) {
            // ContainerData is server-authoritative here.
        }

        @Override
        public int getCount() {
            // Matches the highest side index plus one, so every face's energy and item modes are
            // sent.
            return DATA_COUNT;
        }
    }
}
