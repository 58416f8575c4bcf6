/*
 * Runs a powered furnace block that cooks the item in its input slot with smelting, blasting or
 * smoking recipes, paying energy every tick instead of burning fuel. The static serverTick drives
 * the process: it picks a recipe from the specialization slot, sets the cook length and energy
 * cost from the overclock flag and installed modules, then advances progress or stalls. Per-face
 * energy and item access come from a relative side configuration resolved against the block's
 * facing, served through cached views. Recipe use is counted so experience can be paid out later,
 * and all state is persisted and exposed to the menu through FurnaceData.
 */
package br.com.pritenix.machine.block.entity;

import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineOverclockTuning;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.machine.menu.ArcaneFurnaceMenu;
import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.module.MachineModuleTuning;
import br.com.pritenix.machine.module.MachineModuleType;
import br.com.pritenix.machine.registry.TechnologyBlockEntities;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Reference2IntMap;
import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.WorldlyContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.SimpleEnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.item.WorldlyContainerWrapper;
import net.neoforged.neoforge.transfer.transaction.RootCommitJournal;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.jetbrains.annotations.Nullable;

public final class ArcaneFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    /**
     * Slot layout: input and output are the only slots reachable from faces; the two generic
     * module slots and the specialization slot are checked by MachineModuleInventoryRules.
     */
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_GENERIC_MODULE_ONE = 2;
    public static final int SLOT_GENERIC_MODULE_TWO = 3;
    public static final int SLOT_SPECIALIZATION = 4;
    public static final int SLOT_COUNT = 5;

    /**
     * ContainerData layout read by the menu: indices 0 to 8 are single values, 9 to 14 hold the
     * energy mode ordinal of each relative face, 15 to 20 the item mode ordinal of each face, and
     * 21 the specialized flag.
     */
    public static final int DATA_COUNT = 22;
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
    public static final int DATA_SPECIALIZED = 21;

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
    private static final String RECIPES_USED_KEY = "RecipesUsed";
    /**
     * Shared slot arrays returned by getSlotsForFace for each item connection mode.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[]{SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_INPUT, SLOT_OUTPUT};
    /**
     * Serializes recipesUsed as a map from recipe key to the number of times it finished.
     */
    private static final Codec<Map<ResourceKey<Recipe<?>>, Integer>> RECIPES_USED_CODEC = Codec.unboundedMap(
            Recipe.KEY_CODEC,
            Codec.INT
    );

    /**
     * Not final because loadAdditional and setItems replace the whole list.
     */
    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Directional energy views are created once per world side and reused; each view reads the
     * side mode at call time, so changing the configuration or rotating the block needs no cache
     * reset.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * One cached lookup per recipe type, so a repeated ingredient can reuse the last matching
     * recipe instead of searching the whole recipe set each tick.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> smeltingRecipeCheck =
            RecipeManager.createCheck(RecipeType.SMELTING);
    private final RecipeManager.CachedCheck<SingleRecipeInput, BlastingRecipe> blastingRecipeCheck =
            RecipeManager.createCheck(RecipeType.BLASTING);
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmokingRecipe> smokingRecipeCheck =
            RecipeManager.createCheck(RecipeType.SMOKING);
    /**
     * Counts completed cooks per recipe key; it feeds experience and recipe unlocks and is cleared
     * once paid out.
     */
    private final Reference2IntOpenHashMap<ResourceKey<Recipe<?>>> recipesUsed = new Reference2IntOpenHashMap<>();
    /**
     * Single shared energy store; every sided view and the internal extract go through it, so the
     * external transfer limit applies to each view's insert and extract.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            ArcaneFurnaceTuning.CAPACITY,
            ArcaneFurnaceTuning.MAX_EXTERNAL_TRANSFER,
            ArcaneFurnaceTuning.MAX_EXTERNAL_TRANSFER
    ) {
        // Capacity reported through currentCapacity so the insert clamp and the views agree on one
        // value.
        @Override
        public long getCapacityAsLong() {
            return currentCapacity();
        }

        // Clamps insertion to the free room, never below zero: with 900 stored and a capacity of
        // 1000, asking for 300 passes only 100 to the parent insert.
        @Override
        public int insert(int amount, TransactionContext transaction) {
            return super.insert(Math.min(amount, Math.max(0, currentCapacity() - getAmountAsInt())), transaction);
        }

        // Marks the block entity dirty on every energy change so the new amount gets saved.
        @Override
        protected void onEnergyChanged(int previousAmount) {
            setChanged();
        }
    };
    /**
     * Live view of furnace state for the menu.
     */
    private final ContainerData data = new FurnaceData();
    /**
     * Transfers made through item handlers are recorded here so inventoryTransferCommitted runs
     * after the outer transaction commits, not on every tentative change.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);

    /**
     * Ticks of progress on the current item; reset to zero when an item finishes, the recipe
     * changes or no recipe matches.
     */
    private int processTicks;
    private int processTotal;
    /**
     * Key of the recipe that processTicks belongs to; a different key on a later tick discards the
     * progress.
     */
    private @Nullable ResourceKey<Recipe<?>> processingRecipe;
    /**
     * Whether overclock is on; it affects cook length and energy cost and drives the cooldown
     * cycle.
     */
    private boolean overclockEnabled;
    /**
     * Ticks actually worked while overclocked since overclock was last enabled or last started a
     * cooldown; it sets how long the next cooldown lasts.
     */
    private int overclockWorkTicks;
    /**
     * Remaining and initial cooldown ticks; while cooldownTicks is above zero the furnace does no
     * work.
     */
    private int cooldownTicks;
    private int cooldownTotal;

    /**
     * Sets the default side layout at construction; loadAdditional then overrides any face that
     * has saved values.
     */
    public ArcaneFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TechnologyBlockEntities.ARCANE_FURNACE.get(), pos, state);
        initializeDefaultSides();
    }

    /**
     * Energy is accepted on every face. Items start disabled everywhere and are then opened: four
     * faces insert and the bottom extracts; any face not named afterward keeps items disabled.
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
     * Only runs on a server level. Each tick chooses one of three paths: count down an active
     * cooldown, clear progress when no recipe matches, or try to advance the current recipe. The
     * LIT block state is then set to whether energy was spent this tick, and the entity is marked
     * dirty only when something changed.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceBlockEntity furnace) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registers the furnace with the endpoint index on every server tick.
        ArcaneEndpointIndex.register(serverLevel, furnace);

        ItemStack ingredient = furnace.items.get(SLOT_INPUT);
        MachineModuleType specialization = furnace.specializationType();
        // An empty input skips the recipe lookup; the recipe type follows the specialization
        // module.
        RecipeHolder<? extends AbstractCookingRecipe> recipe = ingredient.isEmpty()
                ? null
                : furnace.findRecipe(ingredient, serverLevel, specialization);
        boolean specialized = specialization != null;
        boolean working = false;
        boolean changed = false;

        // During cooldown progress is kept but not advanced, and working stays false, so the
        // furnace shows as unlit; cooldownTotal is zeroed on the last tick so the menu can tell no
        // cooldown is running.
        if (furnace.cooldownTicks > 0) {
            furnace.cooldownTicks--;
            if (furnace.cooldownTicks == 0) {
                furnace.cooldownTotal = 0;
            }
            changed = true;
        } else if (recipe == null) {
            if (furnace.overclockWorkTicks > 0) {
                furnace.startOverclockCooldown();
                changed = true;
            }
            if (furnace.processTicks != 0 || furnace.processTotal != 0 || furnace.processingRecipe != null) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = null;
                changed = true;
            }
        } else {
            // A different recipe id (for example after the ingredient was swapped) drops the old
            // progress before it can count toward the new item.
            if (!recipe.id().equals(furnace.processingRecipe)) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = recipe.id();
                changed = true;
            }

            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            ItemStack result = recipe.value().assemble(input);
            int accelerationModules = furnace.installedModuleCount(MachineModuleType.ACCELERATION);
            int efficiencyModules = furnace.installedModuleCount(MachineModuleType.EFFICIENCY);
            // Cook length is recomputed each tick from overclock, acceleration modules and
            // specialization, so installing or removing a module mid-cook takes effect at once.
            int total = ArcaneFurnaceTuning.processingTicks(
                    furnace.overclockEnabled,
                    accelerationModules,
                    specialized
            );
            // When the length changes, progress is recomputed from the old and new totals; on the
            // first tick of a recipe the previous total is zero.
            if (furnace.processTotal != total) {
                int previousTotal = furnace.processTotal;
                furnace.processTotal = total;
                furnace.processTicks = MachineModuleTuning.rescaleProgress(
                        furnace.processTicks,
                        previousTotal,
                        total
                );
                changed = true;
            }

            // Cost per tick also depends on efficiency modules; it is paid only on ticks that make
            // progress.
            int energyPerTick = ArcaneFurnaceTuning.energyPerTick(
                    furnace.overclockEnabled,
                    accelerationModules,
                    efficiencyModules,
                    specialized
            );
            // Progress needs room for the full result in the output slot and enough stored energy
            // for a whole tick; otherwise the tick is skipped with progress kept and the furnace
            // unlit.
            if (furnace.canAcceptResult(result) && furnace.storedEnergy() >= energyPerTick) {
                // Progress is counted only if the full cost was extracted.
                if (furnace.extractInternal(energyPerTick) == energyPerTick) {
                    furnace.processTicks++;
                    if (furnace.overclockEnabled) {
                        furnace.overclockWorkTicks++;
                    }
                    working = true;
                    changed = true;

                    // Example: with a total of 100, the hundredth paid tick makes processTicks
                    // reach 100, so the result is produced and counting restarts from zero.
                    if (furnace.processTicks >= furnace.processTotal) {
                        furnace.finishRecipe(recipe, result);
                        // processingRecipe is left set, so the next item of the same kind starts
                        // fresh without the recipe-change reset.
                        furnace.processTicks = 0;
                        changed = true;
                    }
                }
            }
        }

        // setBlock is called only when the lit flag actually flips, avoiding a block update every
        // tick.
        if (state.getValue(ArcaneFurnaceBlock.LIT) != working) {
            state = state.setValue(ArcaneFurnaceBlock.LIT, working);
            serverLevel.setBlock(pos, state, Block.UPDATE_ALL);
            changed = true;
        }
        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Only the two furnace specializations count; any other module type in this slot, or a
     * non-module item, yields null and plain smelting.
     */
    private @Nullable MachineModuleType specializationType() {
        ItemStack specialization = items.get(SLOT_SPECIALIZATION);
        if (!(specialization.getItem() instanceof MachineModuleItem module)) {
            return null;
        }
        return switch (module.type()) {
            case ARCANE_BLAST_FURNACE, ARCANE_CULINARY_CHAMBER -> module.type();
            default -> null;
        };
    }

    /**
     * True for either specialization module; it feeds the cook length, the energy cost and the
     * menu flag.
     */
    private boolean hasFastCookingSpecialization() {
        return specializationType() != null;
    }

    /**
     * Blast furnace specialization looks up blasting recipes, culinary chamber smoking recipes,
     * anything else smelting; an ingredient without a recipe of that type returns null.
     */
    private @Nullable RecipeHolder<? extends AbstractCookingRecipe> findRecipe(
            ItemStack ingredient,
            ServerLevel serverLevel,
            @Nullable MachineModuleType specialization
    ) {
        SingleRecipeInput input = new SingleRecipeInput(ingredient);
        if (specialization == MachineModuleType.ARCANE_BLAST_FURNACE) {
            return blastingRecipeCheck.getRecipeFor(input, serverLevel).orElse(null);
        }
        if (specialization == MachineModuleType.ARCANE_CULINARY_CHAMBER) {
            return smokingRecipeCheck.getRecipeFor(input, serverLevel).orElse(null);
        }
        return smeltingRecipeCheck.getRecipeFor(input, serverLevel).orElse(null);
    }

    /**
     * An empty result is refused. A non-empty output must hold the same item with the same
     * components, and the combined count must fit the smaller of the container and item stack
     * limits: 63 plus 1 fits a limit of 64, 64 plus 1 does not.
     */
    private boolean canAcceptResult(ItemStack result) {
        if (result.isEmpty()) {
            return false;
        }
        ItemStack current = items.get(SLOT_OUTPUT);
        if (current.isEmpty()) {
            return true;
        }
        if (!ItemStack.isSameItemSameComponents(current, result)) {
            return false;
        }
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * Adds the result to the output slot and consumes one input item, then counts the recipe for
     * later experience.
     */
    private void finishRecipe(RecipeHolder<? extends AbstractCookingRecipe> recipe, ItemStack result) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // A copy is stored so the output slot owns its own stack instead of the one returned
            // by assemble.
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        items.get(SLOT_INPUT).shrink(1);
        recipesUsed.addTo(recipe.id(), 1);

        // Neighbours are told the output changed so comparator signals update, and a chime plays
        // at the block.
        if (level != null) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(
                    null,
                    worldPosition,
                    SoundEvents.AMETHYST_BLOCK_CHIME,
                    SoundSource.BLOCKS,
                    0.65F,
                    1.15F
            );
        }
    }

    /**
     * Runs the extraction in its own root transaction, committing only when something was
     * extracted; otherwise the transaction closes without commit and nothing changes.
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
     * Counts modules of the given type across the two generic module slots.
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
     * Capacity is fixed at the tuning constant.
     */
    private int currentCapacity() {
        return ArcaneFurnaceTuning.CAPACITY;
    }

    /**
     * A null side gets a new unsided view each call with input and output both allowed; a world
     * side gets the cached view that follows the configured mode for that face.
     */
    public @Nullable EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * No item handler is offered without a side. Each side's wrapper applies this container's face
     * rules: getSlotsForFace, canPlaceItemThroughFace and canTakeItemThroughFace.
     */
    public @Nullable ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    /**
     * Facing of the block, falling back to north when the state has no FACING property; every
     * relative-to-world face mapping uses it.
     */
    private Direction front() {
        BlockState state = getBlockState();
        return state.hasProperty(ArcaneFurnaceBlock.FACING) ? state.getValue(ArcaneFurnaceBlock.FACING) : Direction.NORTH;
    }

    /**
     * Converts a world side into the configured mode of the matching relative face for the current
     * facing.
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
     * Without overclock or without worked ticks only the work counter is reset. Otherwise the
     * cooldown length comes from MachineOverclockTuning using the worked ticks, both cooldown
     * counters start from it, and the work counter restarts at zero.
     */
    private void startOverclockCooldown() {
        if (!overclockEnabled || overclockWorkTicks <= 0) {
            overclockWorkTicks = 0;
            return;
        }
        cooldownTotal = MachineOverclockTuning.cooldownTicks(overclockWorkTicks);
        cooldownTicks = cooldownTotal;
        overclockWorkTicks = 0;
    }

    /**
     * Handles menu buttons and returns false for refused or unknown ids, leaving state untouched.
     * Overclock cannot be toggled while an item is in progress, nor switched on while a cooldown
     * is still running. Switching it off after overclocked work starts the cooldown; switching it
     * on resets the work counter. Side buttons subtract their range start to pick a relative face
     * by ordinal and cycle its mode.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == ArcaneFurnaceMenu.TOGGLE_OVERCLOCK) {
            if (processTicks > 0 || (cooldownTicks > 0 && !overclockEnabled)) {
                return false;
            }
            if (overclockEnabled && overclockWorkTicks > 0) {
                startOverclockCooldown();
            }
            overclockEnabled = !overclockEnabled;
            if (overclockEnabled) {
                overclockWorkTicks = 0;
            }
        } else if (buttonId == ArcaneFurnaceMenu.DISABLE_ALL_ENERGY) {
            sides.disableAllEnergy();
        } else if (buttonId == ArcaneFurnaceMenu.DISABLE_ALL_ITEMS) {
            sides.disableAllItems();
        } else if (buttonId >= ArcaneFurnaceMenu.ENERGY_SIDE_BUTTON_START && buttonId < 16) {
            sides.cycleEnergy(MachineRelativeFace.values()[buttonId - ArcaneFurnaceMenu.ENERGY_SIDE_BUTTON_START]);
        } else if (buttonId >= ArcaneFurnaceMenu.ITEM_SIDE_BUTTON_START && buttonId < 26) {
            sides.cycleItems(MachineRelativeFace.values()[buttonId - ArcaneFurnaceMenu.ITEM_SIDE_BUTTON_START]);
        } else {
            return false;
        }
        changedAndSync();
        return true;
    }

    /**
     * Saves the change and, on the server, sends a block update so clients receive the new update
     * tag with the side settings.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Unlocks every counted recipe for the player, spawns their experience at the player's
     * position, fires the crafting trigger for each, then clears the counts so they cannot be paid
     * twice.
     */
    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        List<RecipeHolder<?>> recipes = getRecipesToAwardAndPopExperience(player.level(), player.position());
        player.awardRecipes(recipes);
        for (RecipeHolder<?> recipe : recipes) {
            player.triggerRecipeCrafted(recipe, items);
        }
        recipesUsed.clear();
        setChanged();
    }

    /**
     * Recipe keys that no longer resolve are skipped. Experience is spawned for each cooking
     * recipe found, scaled by how many times it finished.
     */
    private List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel serverLevel, Vec3 position) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Reference2IntMap.Entry<ResourceKey<Recipe<?>>> entry : recipesUsed.reference2IntEntrySet()) {
            serverLevel.recipeAccess().byKey(entry.getKey()).ifPresent(holder -> {
                recipes.add(holder);
                Recipe<?> recipeValue = holder.value();
                if (recipeValue instanceof AbstractCookingRecipe cookingRecipe) {
                    createExperience(serverLevel, position, entry.getIntValue(), cookingRecipe.experience());
                }
            });
        }
        return recipes;
    }

    /**
     * Pays the whole part of amount times experience and rolls the fraction as a chance of one
     * more point: 3 cooks at 0.7 give about 2.1, so 2 points plus a roughly 10 percent chance of a
     * third.
     */
    private static void createExperience(ServerLevel level, Vec3 position, int amount, float experience) {
        int reward = Mth.floor(amount * experience);
        float remainder = Mth.frac(amount * experience);
        if (remainder > 0.0F && level.getRandom().nextFloat() < remainder) {
            reward++;
        }
        ExperienceOrb.award(level, position, reward);
    }

    /**
     * On removal the pending experience drops at the block centre with no player to unlock
     * recipes, and the counts are cleared.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel serverLevel) {
            getRecipesToAwardAndPopExperience(serverLevel, Vec3.atCenterOf(pos));
            recipesUsed.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    /**
     * Every value falls back to a default when absent and numbers are clamped to non-negative
     * ranges; a missing side key keeps the face's constructor default.
     */
    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A new empty list is created so slots missing from the saved data end up empty instead of
        // keeping old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        energy.set(Math.max(0, Math.min(ArcaneFurnaceTuning.CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        overclockEnabled = input.getBooleanOr(OVERCLOCK_KEY, false);
        overclockWorkTicks = Math.max(0, input.getIntOr(OVERCLOCK_WORK_TICKS_KEY, 0));
        cooldownTicks = Math.max(0, input.getIntOr(COOLDOWN_TICKS_KEY, 0));
        // The total is never below the remaining ticks and defaults to them when not saved.
        cooldownTotal = Math.max(cooldownTicks, input.getIntOr(COOLDOWN_TOTAL_KEY, cooldownTicks));
        recipesUsed.clear();
        recipesUsed.putAll(input.read(RECIPES_USED_KEY, RECIPES_USED_CODEC).orElse(Map.of()));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(
                    ENERGY_SIDE_PREFIX + face.ordinal(),
                    sides.energy(face).ordinal()
            )));
            sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr(
                    ITEM_SIDE_PREFIX + face.ordinal(),
                    sides.items(face).ordinal()
            )));
        }
        // Stored energy is clamped again to the current capacity after everything else has loaded.
        energy.set(Math.min(storedEnergy(), currentCapacity()));
    }

    /**
     * Side modes are written by relative-face ordinal under keys built from that ordinal, so
     * reordering either enum would change how saved worlds load.
     */
    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putBoolean(OVERCLOCK_KEY, overclockEnabled);
        output.putInt(OVERCLOCK_WORK_TICKS_KEY, overclockWorkTicks);
        output.putInt(COOLDOWN_TICKS_KEY, cooldownTicks);
        output.putInt(COOLDOWN_TOTAL_KEY, cooldownTotal);
        output.store(RECIPES_USED_KEY, RECIPES_USED_CODEC, recipesUsed);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    /**
     * Clients receive the full custom data, items included, both on chunk load and through the
     * update packet.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.arcane_furnace");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        return new ArcaneFurnaceMenu(containerId, inventory, this, data, ContainerLevelAccess.create(level, worldPosition));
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
    public void onTransfer(int slot, int amountChange, TransactionContext transaction) {
        inventoryTransferJournal.updateSnapshots(transaction);
    }

    private void inventoryTransferCommitted() {
        if (level != null && !level.isClientSide()) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Module slots follow the module rules for this machine. Of the other slots only the input
     * accepts stacks, and only non-empty ones. On a server level the stack also needs a recipe of
     * the type chosen by the current specialization; on the client any stack passes, since the
     * lookup needs a server level.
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
                    MachineModuleTarget.ARCANE_FURNACE,
                    stack
            );
        }
        if (slot != SLOT_INPUT || stack.isEmpty()) {
            return false;
        }
        return !(level instanceof ServerLevel serverLevel)
                || findRecipe(stack, serverLevel, specializationType()) != null;
    }

    /**
     * Exposes slots by the face's item mode for this facing; the switch covers all four modes.
     */
    @Override
    public int[] getSlotsForFace(Direction direction) {
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    /**
     * Face insertion needs a real side whose mode allows input, targets only the input slot, and
     * still passes canPlaceItem's recipe check.
     */
    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return direction != null && itemMode(direction).allowsInput() && slot == SLOT_INPUT && canPlaceItem(slot, stack);
    }

    /**
     * Face extraction is allowed only from the output slot and only on sides whose mode allows
     * output.
     */
    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    /**
     * Counts as loaded only while attached to a level whose chunk at this position is loaded and
     * the entity is not removed.
     */
    @Override
    public boolean isArcaneEndpointLoaded() {
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_FURNACE;
    }

    /**
     * Maps a relative face to a world direction using the current facing.
     */
    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    /**
     * Input and output both return the same sided item view; the face's item mode decides which
     * way items may move.
     */
    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Energy handler for one side that shares the furnace store, so amount and capacity are the
     * same on every side. Insert and extract return zero when the mode forbids that direction; the
     * mode is read on every call, so configuration changes apply at once.
     */
    private final class SidedEnergyView implements EnergyHandler {
        private final @Nullable Direction worldSide;
        private final @Nullable MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        /**
         * A fixed mode, used for the unsided view, takes precedence over the configured mode of
         * the world side.
         */
        private MachineConnectionMode mode() {
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }

        @Override
        public long getAmountAsLong() {
            return storedEnergy();
        }

        @Override
        public long getCapacityAsLong() {
            return currentCapacity();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            return mode().allowsInput() ? energy.insert(amount, transaction) : 0;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            return mode().allowsOutput() ? energy.extract(amount, transaction) : 0;
        }
    }

    /**
     * Answers each index from live state on every read, so the menu sees current values without a
     * separate copy.
     */
    private final class FurnaceData implements ContainerData {
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                return storedEnergy();
            }
            if (index == DATA_CAPACITY) {
                return currentCapacity();
            }
            if (index == DATA_PROGRESS) {
                return processTicks;
            }
            if (index == DATA_TOTAL) {
                return processTotal;
            }
            // Working is read from the LIT block state set by the last server tick.
            if (index == DATA_WORKING) {
                return getBlockState().getValue(ArcaneFurnaceBlock.LIT) ? 1 : 0;
            }
            // Cost is recomputed from the installed modules, so the menu shows the current price
            // even while the furnace is idle.
            if (index == DATA_ENERGY_PER_TICK) {
                return ArcaneFurnaceTuning.energyPerTick(
                        overclockEnabled,
                        installedModuleCount(MachineModuleType.ACCELERATION),
                        installedModuleCount(MachineModuleType.EFFICIENCY),
                        hasFastCookingSpecialization()
                );
            }
            if (index == DATA_OVERCLOCK) {
                return overclockEnabled ? 1 : 0;
            }
            if (index == DATA_SPECIALIZED) {
                return hasFastCookingSpecialization() ? 1 : 0;
            }
            if (index == DATA_COOLDOWN) {
                return cooldownTicks;
            }
            if (index == DATA_COOLDOWN_TOTAL) {
                return cooldownTotal;
            }
            // Each index in these ranges maps to a relative face by its offset from the range
            // start.
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_SPECIALIZED) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            // Unknown indices read as zero.
            return 0;
        }

        /**
         * Menu writes are ignored; all values come from the block entity.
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
