/*
 * Runs a smelting machine that spends stored energy instead of burning fuel. Each server tick
 * looks up a smelting recipe for the input slot, spends 20 energy to advance progress, and moves
 * the finished result into the output slot. Finished recipes raise a completed-recipe count, and
 * the mastery level derived from that count sets both processing time and energy capacity. Energy
 * and item access per side follows a configuration kept in machine-relative faces and mapped to
 * world directions through the block's FACING. State is saved, sent to clients in update packets,
 * and shown to the menu through a 21-entry ContainerData.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.neoforge.block.ArcaneFurnaceBlock;
import br.com.pritenix.neoforge.machine.NeoForgeArcaneEndpoint;
import br.com.pritenix.neoforge.menu.ArcaneFurnaceMenu;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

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
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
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

/**
 * Holds two slots, an energy buffer, recipe progress and side configuration, and serves as a
 * WorldlyContainer for sided item access and as an arcane endpoint for the network index.
 */
public final class ArcaneFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, NeoForgeArcaneEndpoint {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;
    /**
     * Nine scalar entries come first, followed by two six-wide spans: indices 9–14 hold energy
     * modes and 15–20 hold item modes, each indexed by relative face ordinal.
     */
    public static final int DATA_COUNT = 21;
    public static final int DATA_ENERGY = 0;
    public static final int DATA_CAPACITY = 1;
    public static final int DATA_PROGRESS = 2;
    public static final int DATA_TOTAL = 3;
    public static final int DATA_MASTERY_LEVEL = 4;
    public static final int DATA_MASTERY_PROGRESS = 5;
    public static final int DATA_MASTERY_NEXT = 6;
    public static final int DATA_WORKING = 7;
    public static final int DATA_ENERGY_PER_TICK = 8;
    public static final int DATA_ENERGY_SIDE_START = 9;
    public static final int DATA_ITEM_SIDE_START = 15;

    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String MASTERY_KEY = "CompletedRecipes";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    private static final String RECIPES_USED_KEY = "RecipesUsed";

    /**
     * Shared arrays returned by getSlotsForFace, one for each item connection mode.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[] {SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[] {SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[] {SLOT_INPUT, SLOT_OUTPUT};
    /**
     * Persists recipesUsed as a map from recipe key to completion count.
     */
    private static final Codec<Map<ResourceKey<Recipe<?>>, Integer>> RECIPES_USED_CODEC = Codec.unboundedMap(Recipe.KEY_CODEC, Codec.INT);

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Per-direction views are cached, but each one reads the side mode on every call, so changing
     * the configuration never needs a rebuild.
     */
    private final Map<Direction, EnergyHandler> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, ResourceHandler<ItemResource>> itemViews = new EnumMap<>(Direction.class);
    /**
     * Smelting lookup that remembers the last matched recipe, which makes repeated lookups on an
     * unchanged input cheap.
     */
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> recipeCheck = RecipeManager.createCheck(RecipeType.SMELTING);
    /**
     * Counts completions per recipe until they are turned into recipe awards and experience; it is
     * cleared after awarding or on removal.
     */
    private final Reference2IntOpenHashMap<ResourceKey<Recipe<?>>> recipesUsed = new Reference2IntOpenHashMap<>();

    /**
     * Built with the largest possible capacity and limits of 2000 per insert and extract, while
     * the capacity it reports and enforces follows the current mastery level.
     */
    private final SimpleEnergyHandler energy = new SimpleEnergyHandler(
            ArcaneFurnaceTuning.MAX_CAPACITY,
            2000,
            2000) {
        @Override
        public long getCapacityAsLong() {
            return currentCapacity();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // Clamps each insert to the room below the level capacity, not the constructor
            // maximum. Example: capacity 10000, stored 9500, 2000 offered gives 500. Math.max
            // keeps the limit at zero if stored energy ever exceeds capacity.
            return super.insert(Math.min(amount, Math.max(0, currentCapacity() - getAmountAsInt())), transaction);
        }

        @Override
        protected void onEnergyChanged(int previousAmount) {
            // Marks the block entity dirty so any energy change gets saved.
            setChanged();
        }
    };

    private final ContainerData data = new FurnaceData();
    /**
     * Collects inventory transfer snapshots per transaction and calls inventoryTransferCommitted
     * when they commit.
     */
    private final RootCommitJournal inventoryTransferJournal = new RootCommitJournal(this::inventoryTransferCommitted);
    /**
     * Ticks spent on the current recipe; it is reset to 0 whenever a recipe finishes, the recipe
     * changes or no recipe matches.
     */
    private int processTicks;
    private int processTotal;
    /**
     * Key of the recipe being processed; null when idle, and used to detect that the input now
     * matches a different recipe.
     */
    @Nullable private ResourceKey<Recipe<?>> processingRecipe;
    /**
     * Lifetime count of finished recipes, clamped by the tuning class; the mastery level is
     * derived from it.
     */
    private long completedRecipes;

    public ArcaneFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(NeoForgeBlockEntities.ARCANE_FURNACE.get(), pos, state);
        // Defaults are applied before any load, and loadAdditional uses the current modes as
        // fallbacks, so faces missing from saved data keep these defaults.
        initializeDefaultSides();
    }

    /**
     * Every face accepts energy. Items enter through back, left, right and top and leave through
     * the bottom; any other face stays disabled for items.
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

    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceBlockEntity furnace) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // Registered on every tick so the endpoint index keeps seeing this furnace while it is
        // loaded.
        ArcaneEndpointIndex.register(serverLevel, furnace);
        ItemStack ingredient = furnace.items.get(SLOT_INPUT);
        RecipeHolder<SmeltingRecipe> recipe = ingredient.isEmpty()
                ? null
                : furnace.recipeCheck.getRecipeFor(new SingleRecipeInput(ingredient), serverLevel).orElse(null);
        boolean working = false;
        boolean changed = false;

        // No recipe matches, or the input is empty: progress is cleared, and a change is recorded
        // only if something was actually non-zero.
        if (recipe == null) {
            if (furnace.processTicks != 0 || furnace.processTotal != 0 || furnace.processingRecipe != null) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = null;
                changed = true;
            }
        } else {
            // A different recipe than the one in progress restarts progress from zero.
            if (!recipe.id().equals(furnace.processingRecipe)) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = recipe.id();
                changed = true;
            }

            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            ItemStack result = recipe.value().assemble(input);
            // Recomputed on every tick from the recipe's cooking time and the mastery level, so a
            // level-up shortens the job already running.
            int total = ArcaneFurnaceTuning.processingTicks(recipe.value().cookingTime(), furnace.masteryLevel());
            if (furnace.processTotal != total) {
                furnace.processTotal = total;
                // Keeps a shorter total from finishing the job with no powered tick. Example:
                // ticks 150 and the new total 100 gives 99, and the next tick that spends energy
                // reaches 100 and finishes.
                furnace.processTicks = Math.min(furnace.processTicks, total - 1);
                changed = true;
            }

            // Short-circuit order matters: energy is extracted only when the output has room and
            // at least 20 is stored, so a blocked output spends nothing.
            if (furnace.canAcceptResult(result)
                    && furnace.storedEnergy() >= 20
                    && furnace.extractInternal(20) == 20) {
                furnace.processTicks++;
                working = true;
                changed = true;
                // On finishing, the result is stored and progress returns to 0 while the furnace
                // stays lit for this tick.
                if (furnace.processTicks >= furnace.processTotal) {
                    furnace.finishRecipe(recipe, result);
                    furnace.processTicks = 0;
                    changed = true;
                }
            }
        }

        // LIT mirrors whether energy was spent on this tick; flag 3 notifies neighbours and sends
        // the change to clients.
        if (state.getValue(ArcaneFurnaceBlock.LIT) != working) {
            state = state.setValue(ArcaneFurnaceBlock.LIT, working);
            serverLevel.setBlock(pos, state, 3);
            changed = true;
        }

        if (changed) {
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * Returns true only if the whole result stack fits. Example: output 60 plus result 1 with a
     * limit of 64 fits, but an output of 64 does not.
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
        // The limit is the smaller of the container's stack cap and the item's own cap.
        int limit = Math.min(getMaxStackSize(result), result.getMaxStackSize());
        return current.getCount() + result.getCount() <= limit;
    }

    /**
     * Moves the result into the output, consumes exactly one input item, records the recipe for
     * experience, and advances mastery.
     */
    private void finishRecipe(RecipeHolder<SmeltingRecipe> recipe, ItemStack result) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            // A copy is stored so the output slot does not share the assembled stack object.
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        items.get(SLOT_INPUT).shrink(1);
        recipesUsed.addTo(recipe.id(), 1);

        int previousLevel = masteryLevel();
        completedRecipes = ArcaneFurnaceTuning.clampCompletedRecipes(completedRecipes + 1L);
        // Only a level change alters capacity, so energy is clamped to the new capacity and
        // clients are synced right away.
        if (masteryLevel() != previousLevel) {
            energy.set(Math.min(storedEnergy(), currentCapacity()));
            changedAndSync();
        }
        if (level != null) {
            // Updates comparators reading this block, then plays a chime for nearby players, since
            // the null player excludes no one.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.65F, 1.15F);
        }
    }

    /**
     * Takes energy in its own root transaction, committing only if something was extracted;
     * closing the transaction without a commit rolls it back.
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

    private int masteryLevel() {
        return ArcaneFurnaceTuning.levelForCompletedRecipes(completedRecipes);
    }

    private int currentCapacity() {
        return ArcaneFurnaceTuning.capacity(masteryLevel());
    }

    /**
     * A null side gets a fresh, uncached view fixed to BOTH, so it can insert and extract whatever
     * the side configuration says. Real directions get cached views that follow the configuration.
     */
    @Nullable
    public EnergyHandler energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * A null side has no item access. Each direction gets a wrapper over this WorldlyContainer, so
     * getSlotsForFace and the face checks below decide what it may move.
     */
    @Nullable
    public ResourceHandler<ItemResource> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerWrapper(this, side));
    }

    private Direction front() {
        BlockState state = getBlockState();
        // Falls back to NORTH if the current block state has no FACING property.
        return state.hasProperty(ArcaneFurnaceBlock.FACING) ? state.getValue(ArcaneFurnaceBlock.FACING) : Direction.NORTH;
    }

    /**
     * Converts a world side into the mode of the matching relative face, using the block's current
     * front.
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
     * Maps menu button ids to side actions: the two disable-all ids, an energy cycle range ending
     * before 16 and an item cycle range ending before 26, each offset from its start to pick a
     * relative face. Unknown ids return false and sync nothing.
     */
    public boolean handleButton(Player player, int buttonId) {
        if (buttonId == ArcaneFurnaceMenu.DISABLE_ALL_ENERGY) {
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
     * Saves the state and, on the server, sends a block update with flag 2 so clients receive the
     * new update tag.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 2);
        }
    }

    /**
     * Gives the player every recorded recipe, fires crafted triggers with the current slots,
     * spawns experience at the player's position, then clears the record.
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
     * Resolves each recorded key; keys that no longer resolve are skipped. Only smelting recipes
     * drop experience, scaled by their completion count.
     */
    private List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel serverLevel, Vec3 position) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (Reference2IntMap.Entry<ResourceKey<Recipe<?>>> entry : recipesUsed.reference2IntEntrySet()) {
            serverLevel.recipeAccess().byKey(entry.getKey()).ifPresent(recipe -> {
                recipes.add(recipe);
                if (recipe.value() instanceof SmeltingRecipe smeltingRecipe) {
                    createExperience(serverLevel, position, entry.getIntValue(), smeltingRecipe.experience());
                }
            });
        }
        return recipes;
    }

    /**
     * Whole experience is paid out directly, and the fractional part becomes a chance of one extra
     * point. Example: 3 completions at 0.35 gives 1.05, so 1 point plus a 5% chance of a second.
     */
    private static void createExperience(ServerLevel level, Vec3 position, int amount, float experience) {
        int reward = Mth.floor(amount * experience);
        float remainder = Mth.frac(amount * experience);
        if (remainder > 0.0F && level.getRandom().nextFloat() < remainder) {
            reward++;
        }
        ExperienceOrb.award(level, position, reward);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (level instanceof ServerLevel serverLevel) {
            getRecipesToAwardAndPopExperience(serverLevel, Vec3.atCenterOf(pos));
            recipesUsed.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A fresh list ensures slots missing from the saved data end up empty rather than keeping
        // old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // First clamped to the range from 0 to the constructor maximum, because the level capacity
        // is unknown until completedRecipes is read.
        energy.set(Math.max(0, Math.min(ArcaneFurnaceTuning.MAX_CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        completedRecipes = ArcaneFurnaceTuning.clampCompletedRecipes(input.getLongOr(MASTERY_KEY, 0L));
        recipesUsed.clear();
        recipesUsed.putAll(input.read(RECIPES_USED_KEY, RECIPES_USED_CODEC).orElse(Map.of()));
        // Each face reads its saved ordinal, falling back to its current mode when the key is
        // absent.
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(
                    input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal())));
            sides.setItems(face, MachineConnectionMode.byOrdinal(
                    input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal())));
        }
        // Runs last because currentCapacity depends on the completedRecipes loaded above.
        energy.set(Math.min(storedEnergy(), currentCapacity()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putLong(MASTERY_KEY, completedRecipes);
        output.store(RECIPES_USED_KEY, RECIPES_USED_CODEC, recipesUsed);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    /**
     * Sends the full custom state, including energy, progress, mastery and sides, so client
     * screens and the LIT-driven visuals match the server.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the tag from getUpdateTag and is sent when changedAndSync calls
        // sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected Component getDefaultName() {
        return Component.translatable("block.arcane_realms.arcane_furnace");
    }

    @Override
    protected AbstractContainerMenu createMenu(int containerId, Inventory inventory) {
        // The menu reads this furnace's data view, and the level access ties the menu to this
        // position.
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

    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) {
        if (slot == SLOT_INPUT && !stack.isEmpty()) {
            return !(level instanceof ServerLevel serverLevel)
                    || recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent();
        }
        return false;
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        return direction != null
                && itemMode(direction).allowsInput()
                && slot == SLOT_INPUT
                && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // Reports loaded only while the level exists, the chunk is present and this entity has not
        // been removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_FURNACE;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        // Maps a relative face to a world side using the current front.
        return face.toWorld(front());
    }

    @Override
    public EnergyHandler arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemInput(MachineRelativeFace face) {
        // Input and output both return the same sided wrapper; the face's item mode and the face
        // checks decide which way items may move.
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public ResourceHandler<ItemResource> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * Reports shared energy and capacity on every side, but lets insert and extract through only
     * when the side's mode allows them.
     */
    private final class SidedEnergyView implements EnergyHandler {
        @Nullable private final Direction worldSide;
        @Nullable private final MachineConnectionMode fixedMode;

        private SidedEnergyView(@Nullable Direction worldSide, @Nullable MachineConnectionMode fixedMode) {
            this.worldSide = worldSide;
            this.fixedMode = fixedMode;
        }

        private MachineConnectionMode mode() {
            // Resolved on every call, so a cached view reflects configuration changes at once;
            // fixedMode is used only for the null-side view.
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
     * Read-only view for the menu; each index is computed on request, and set ignores writes.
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
            if (index == DATA_MASTERY_LEVEL) {
                return masteryLevel();
            }
            if (index == DATA_MASTERY_PROGRESS) {
                return (int) completedRecipes;
            }
            if (index == DATA_MASTERY_NEXT) {
                // Requirement for the next level, capped at level 10, so at level 10 and above it
                // reports level 10's requirement.
                return (int) ArcaneFurnaceTuning.requiredCompletedRecipes(Math.min(10, masteryLevel() + 1));
            }
            if (index == DATA_WORKING) {
                // Read from the LIT property that serverTick keeps in step with whether energy was
                // spent.
                return getBlockState().getValue(ArcaneFurnaceBlock.LIT) ? 1 : 0;
            }
            if (index == DATA_ENERGY_PER_TICK) {
                // Matches the 20 energy spent on each working tick in serverTick.
                return 20;
            }
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_COUNT) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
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
