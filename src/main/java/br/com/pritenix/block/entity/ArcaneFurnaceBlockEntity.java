/*
 * Runs a powered smelting machine. Each server tick it looks up a smelting recipe for the input
 * slot and spends 20 energy per progress tick while the output has room; when progress reaches the
 * total, it moves the result into the output slot and adds one completion toward a mastery level.
 * The mastery level, computed by ArcaneFurnaceTuning, sets both the processing time and the energy
 * capacity. Neighbours and the arcane endpoint network reach energy and items through views for
 * each world side, whose modes come from a side configuration kept relative to the block's facing.
 * The menu reads furnace state through a 23-entry ContainerData, and clients receive the saved
 * data as the update tag.
 */
package br.com.pritenix.block.entity;

import br.com.pritenix.block.ArcaneFurnaceBlock;
import br.com.pritenix.fabric.machine.FabricArcaneEndpoint;
import br.com.pritenix.fabric.machine.WorldlyContainerItemStorage;
import br.com.pritenix.machine.ArcaneFurnaceTuning;
import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.MachineSideConfiguration;
import br.com.pritenix.machine.arcane.ArcaneEndpointIndex;
import br.com.pritenix.machine.arcane.ArcaneEndpointType;
import br.com.pritenix.registry.ModBlockEntities;
import br.com.pritenix.screen.ArcaneFurnaceMenu;

import com.mojang.serialization.Codec;

import it.unimi.dsi.fastutil.objects.Reference2IntOpenHashMap;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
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

import org.jetbrains.annotations.Nullable;

import team.reborn.energy.api.EnergyStorage;
import team.reborn.energy.api.base.SimpleEnergyStorage;

public final class ArcaneFurnaceBlockEntity extends BaseContainerBlockEntity implements WorldlyContainer, FabricArcaneEndpoint {
    public static final int SLOT_INPUT = 0;
    public static final int SLOT_OUTPUT = 1;
    public static final int SLOT_COUNT = 2;
    /**
     * Indices 0-8 hold single values, 9-14 and 15-20 hold one energy or item face mode each by
     * face ordinal, and 21-22 hold the high halves of energy and capacity, giving 23 entries.
     */
    public static final int DATA_COUNT = 23;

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
    public static final int DATA_ENERGY_HIGH = 21;
    public static final int DATA_CAPACITY_HIGH = 22;

    private static final String ENERGY_KEY = "Energy";
    private static final String PROCESS_TICKS_KEY = "ProcessTicks";
    private static final String PROCESS_TOTAL_KEY = "ProcessTotal";
    private static final String PROCESS_RECIPE_KEY = "ProcessRecipe";
    private static final String MASTERY_KEY = "CompletedRecipes";
    private static final String ENERGY_SIDE_PREFIX = "EnergySide";
    private static final String ITEM_SIDE_PREFIX = "ItemSide";
    private static final String RECIPES_USED_KEY = "RecipesUsed";
    /**
     * Shared constant arrays returned by getSlotsForFace, one per connection mode.
     */
    private static final int[] NO_SLOTS = new int[0];
    private static final int[] INPUT_SLOT = new int[]{SLOT_INPUT};
    private static final int[] OUTPUT_SLOT = new int[]{SLOT_OUTPUT};
    private static final int[] BOTH_SLOTS = new int[]{SLOT_INPUT, SLOT_OUTPUT};
    /**
     * Saves recipesUsed as a map from recipe key to the number of times that recipe was completed.
     */
    private static final Codec<Map<ResourceKey<Recipe<?>>, Integer>> RECIPES_USED_CODEC = Codec
            .unboundedMap(Recipe.KEY_CODEC, Codec.INT);

    private NonNullList<ItemStack> items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
    /**
     * Modes are stored per machine-relative face and turned into world sides through front(), so
     * rotating the block rotates the configuration with it.
     */
    private final MachineSideConfiguration sides = new MachineSideConfiguration();
    /**
     * Views are cached per world direction; an energy view reads its mode on each call, so the
     * cache stays valid when sides are reconfigured.
     */
    private final Map<Direction, EnergyStorage> energyViews = new EnumMap<>(Direction.class);
    private final Map<Direction, Storage<ItemVariant>> itemViews = new EnumMap<>(Direction.class);
    private final RecipeManager.CachedCheck<SingleRecipeInput, SmeltingRecipe> recipeCheck = RecipeManager
            .createCheck(RecipeType.SMELTING);
    /**
     * Completions per recipe since the last award, paid out as recipe unlocks and experience.
     */
    private final Reference2IntOpenHashMap<ResourceKey<Recipe<?>>> recipesUsed = new Reference2IntOpenHashMap<>();
    /**
     * The storage's own limit is MAX_CAPACITY, with up to 2,000 per insert or extract; the lower
     * capacity for the current mastery level is enforced by SidedEnergyView.insert and by callers
     * of setStoredEnergy. Every committed transaction marks the furnace changed and syncs it.
     */
    private final SimpleEnergyStorage energy = new SimpleEnergyStorage(ArcaneFurnaceTuning.MAX_CAPACITY, 2_000, 2_000) {
        @Override
        protected void onFinalCommit() {
            changedAndSync();
        }
    };
    private final ContainerData data = new FurnaceData();
    /**
     * processTicks counts progress toward processTotal; processingRecipe is the recipe that
     * progress belongs to, and switching recipes resets both. completedRecipes is the lifetime
     * count that mastery is computed from.
     */
    private int processTicks;
    private int processTotal;
    @Nullable
    private ResourceKey<Recipe<?>> processingRecipe;
    private long completedRecipes;

    public ArcaneFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ARCANE_FURNACE, pos, state);
        // The defaults set here also act as fallbacks in loadAdditional for face keys missing from
        // saved data.
        initializeDefaultSides();
    }

    /**
     * Every face takes energy input; items enter from back, left, right and top and leave from the
     * bottom, and any face not named below stays disabled for items.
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
     * Returns early on clients. On each call it resets progress when there is no recipe or the
     * recipe changed, recomputes the total from mastery, spends energy and advances one tick when
     * the output has room, finishes a unit when the total is reached, and then syncs the LIT
     * state.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, ArcaneFurnaceBlockEntity furnace) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        ArcaneEndpointIndex.register(serverLevel, furnace);
        ItemStack ingredient = furnace.items.get(SLOT_INPUT);
        RecipeHolder<SmeltingRecipe> recipe = ingredient.isEmpty()
                ? null
                : furnace.recipeCheck.getRecipeFor(new SingleRecipeInput(ingredient), serverLevel).orElse(null);

        boolean working = false;
        boolean changed = false;
        if (recipe == null) {
            // Only counts as a change when something was actually reset, so an idle furnace is not
            // marked dirty every tick.
            if (furnace.processTicks != 0 || furnace.processTotal != 0 || furnace.processingRecipe != null) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = null;
                changed = true;
            }
        } else {
            // recipe.id() is never null here, so a null processingRecipe (fresh or just loaded)
            // always counts as a recipe change.
            if (!recipe.id().equals(furnace.processingRecipe)) {
                furnace.processTicks = 0;
                furnace.processTotal = 0;
                furnace.processingRecipe = recipe.id();
                changed = true;
            }

            SingleRecipeInput input = new SingleRecipeInput(ingredient);
            ItemStack result = recipe.value().assemble(input);
            // The total depends on the mastery level, so a level-up in the middle of a unit can
            // change the total.
            int total = ArcaneFurnaceTuning.processingTicks(recipe.value().cookingTime(), furnace.masteryLevel());
            if (furnace.processTotal != total) {
                furnace.processTotal = total;
                // Keeps progress one short of a smaller total so the unit still needs a working
                // tick to finish; e.g. the total drops from 200 to 150 with 180 ticks done,
                // progress becomes 149, and the next working tick reaches 150.
                furnace.processTicks = Math.min(furnace.processTicks, total - 1);
                changed = true;
            }

            // Each working tick costs 20 energy.
            if (furnace.canAcceptResult(result)
                    && furnace.storedEnergy() >= 20
                    && furnace.extractInternal(20) == 20) {
                // Progress only advances when there is both output room and energy; otherwise it
                // is kept, not reset, and working stays false, so LIT turns off.
                furnace.processTicks++;
                working = true;
                changed = true;
                if (furnace.processTicks >= furnace.processTotal) {
                    furnace.finishRecipe(recipe, result);
                    // processingRecipe is kept, so the next item of the same recipe starts from
                    // zero without another reset.
                    furnace.processTicks = 0;
                    changed = true;
                }
            }
        }

        // The block state is written only when LIT differs; flag 3 notifies neighbours and sends
        // the change to clients.
        if (state.getValue(ArcaneFurnaceBlock.LIT) != working) {
            state = state.setValue(ArcaneFurnaceBlock.LIT, working);
            serverLevel.setBlock(pos, state, 3);
            changed = true;
        }

        if (changed) {
            // The static setChanged marks the chunk dirty and updates comparators for this
            // position.
            setChanged(serverLevel, pos, state);
        }
    }

    /**
     * An empty result returns false, so such a recipe never spends energy. The limit is the
     * smaller of the container's and the item's stack size; e.g. with 63 ingots in the output and
     * a result of 1, 64 <= 64 passes, while with 64 it fails.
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
     * Precondition: canAcceptResult passed, so the output slot is empty or holds the same item
     * with room. The result is copied into an empty slot so the slot does not share the assembled
     * stack. Exactly one input item is consumed per unit.
     */
    private void finishRecipe(RecipeHolder<SmeltingRecipe> recipe, ItemStack result) {
        ItemStack output = items.get(SLOT_OUTPUT);
        if (output.isEmpty()) {
            items.set(SLOT_OUTPUT, result.copy());
        } else {
            output.grow(result.getCount());
        }
        items.get(SLOT_INPUT).shrink(1);
        recipesUsed.addTo(recipe.id(), 1);
        // The level is compared before and after the increment; when it changes, stored energy is
        // cut down to the new capacity if that is lower, and the furnace syncs at once so clients
        // see the new level.
        int previousLevel = masteryLevel();
        completedRecipes = ArcaneFurnaceTuning.clampCompletedRecipes(completedRecipes + 1L);
        if (masteryLevel() != previousLevel) {
            setStoredEnergy(Math.min(storedEnergy(), currentCapacity()));
            changedAndSync();
        }
        if (level != null) {
            // The output slot changed, so comparators next to the furnace are updated.
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            level.playSound(null, worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.65F, 1.15F);
        }
    }

    /**
     * Uses its own outer transaction, which commits only when something was extracted and so
     * triggers the onFinalCommit sync; otherwise the transaction is dropped on close.
     */
    private int extractInternal(int amount) {
        try (var transaction = Transaction.openOuter()) {
            long extracted = energy.extract(amount, transaction);
            if (extracted > 0L) {
                transaction.commit();
            }
            return (int) extracted;
        }
    }

    /**
     * Writes the amount directly, bypassing transactions, so no sync happens here; it clamps only
     * to [0, MAX_CAPACITY], and callers apply currentCapacity themselves.
     */
    private void setStoredEnergy(long amount) {
        energy.amount = Math.max(0L, Math.min(ArcaneFurnaceTuning.MAX_CAPACITY, amount));
    }

    private int storedEnergy() {
        return (int) energy.amount;
    }

    private int masteryLevel() {
        return ArcaneFurnaceTuning.levelForCompletedRecipes(completedRecipes);
    }

    private int currentCapacity() {
        return ArcaneFurnaceTuning.capacity(masteryLevel());
    }

    /**
     * A null direction gets a new, uncached view fixed to BOTH, so it can insert and extract
     * regardless of side configuration; sided views are cached and follow the configured mode.
     */
    @Nullable
    public EnergyStorage energyFor(@Nullable Direction direction) {
        if (direction == null) {
            return new SidedEnergyView(null, MachineConnectionMode.BOTH);
        }
        return energyViews.computeIfAbsent(direction, side -> new SidedEnergyView(side, null));
    }

    /**
     * Without a direction no item storage is offered.
     */
    @Nullable
    public Storage<ItemVariant> itemsFor(@Nullable Direction direction) {
        if (direction == null) {
            return null;
        }
        return itemViews.computeIfAbsent(direction, side -> new WorldlyContainerItemStorage(this, side));
    }

    private Direction front() {
        BlockState state = getBlockState();
        // Falls back to NORTH if the state has no FACING property.
        return state.hasProperty(ArcaneFurnaceBlock.FACING) ? state.getValue(ArcaneFurnaceBlock.FACING) : Direction.NORTH;
    }

    private MachineConnectionMode energyMode(Direction worldSide) {
        return sides.energy(front(), worldSide);
    }

    private MachineConnectionMode itemMode(Direction worldSide) {
        return sides.items(front(), worldSide);
    }

    /**
     * Menus get this same live instance, so they read current furnace state.
     */
    public ContainerData dataAccess() {
        return data;
    }

    // Buttons: 10-15 cycle energy faces, 16 disables all energy, 20-25 cycle item faces, 26 disables all items.
    public boolean handleButton(Player player, int buttonId) {
        // Unknown ids return false with nothing changed and nothing synced.
        if (buttonId == 16) {
            sides.disableAllEnergy();
        } else if (buttonId == 26) {
            sides.disableAllItems();
        } else if (buttonId >= 10 && buttonId < 16) {
            // The id minus 10 selects a relative face by ordinal; e.g. button 12 cycles
            // values()[2]. Item buttons use an offset of 20 the same way.
            sides.cycleEnergy(MachineRelativeFace.values()[buttonId - 10]);
        } else if (buttonId >= 20 && buttonId < 26) {
            sides.cycleItems(MachineRelativeFace.values()[buttonId - 20]);
        } else {
            return false;
        }
        // Every accepted button saves the furnace and pushes a block update so clients redraw the
        // face modes.
        changedAndSync();
        return true;
    }

    /**
     * Always marks the furnace dirty; only on the server does sendBlockUpdated (flag 2) send
     * clients the packet from getUpdatePacket.
     */
    private void changedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            BlockState state = getBlockState();
            level.sendBlockUpdated(worldPosition, state, state, 2);
        }
    }

    /**
     * Unlocks the used recipes for the player, fires the recipe-crafted trigger with the current
     * slots, and clears the counts so the same completions are not paid twice.
     */
    public void awardUsedRecipesAndPopExperience(ServerPlayer player) {
        List<RecipeHolder<?>> recipes = getRecipesToAwardAndPopExperience(player.level(), player.position());
        player.awardRecipes(recipes);
        for (RecipeHolder<?> recipe : recipes) {
            player.triggerRecipeCrafted(recipe, items);
        }
        this.recipesUsed.clear();
        setChanged();
    }

    /**
     * Recipe keys that no longer resolve are skipped but still cleared by the callers, so their
     * experience is lost.
     */
    private List<RecipeHolder<?>> getRecipesToAwardAndPopExperience(ServerLevel serverLevel, Vec3 position) {
        List<RecipeHolder<?>> recipes = new ArrayList<>();
        for (var entry : this.recipesUsed.reference2IntEntrySet()) {
            serverLevel.recipeAccess().byKey(entry.getKey()).ifPresent(holder -> {
                recipes.add(holder);
                Recipe<?> recipe = holder.value();
                if (recipe instanceof SmeltingRecipe smelting) {
                    createExperience(serverLevel, position, entry.getIntValue(), smelting.experience());
                }
            });
        }
        return recipes;
    }

    /**
     * Pays the whole part of count times experience and adds one more point with probability equal
     * to the fractional part; e.g. 3 completions at 0.35 give 1.05, so 1 point plus a 5% chance of
     * a second.
     */
    private static void createExperience(ServerLevel level, Vec3 position, int amount, float experience) {
        int reward = Mth.floor((float) amount * experience);
        float remainder = Mth.frac((float) amount * experience);
        if (remainder > 0.0F && level.getRandom().nextFloat() < remainder) {
            reward++;
        }
        ExperienceOrb.award(level, position, reward);
    }

    /**
     * When the block is removed, stored experience drops at the block's centre, but with no player
     * no recipes are unlocked, and the counts are cleared.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        if (this.level instanceof ServerLevel serverLevel) {
            getRecipesToAwardAndPopExperience(serverLevel, Vec3.atCenterOf(pos));
            this.recipesUsed.clear();
        }
        super.preRemoveSideEffects(pos, state);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The list is rebuilt so slots missing from saved data come out empty instead of keeping
        // old stacks.
        items = NonNullList.withSize(SLOT_COUNT, ItemStack.EMPTY);
        ContainerHelper.loadAllItems(input, items);
        // Energy is clamped to MAX_CAPACITY here and clamped again to the level's capacity at the
        // end, because the capacity depends on completedRecipes, which loads later.
        setStoredEnergy(Math.max(0, Math.min(ArcaneFurnaceTuning.MAX_CAPACITY, input.getIntOr(ENERGY_KEY, 0))));
        // Negative saved values are raised to 0.
        processTicks = Math.max(0, input.getIntOr(PROCESS_TICKS_KEY, 0));
        processTotal = Math.max(0, input.getIntOr(PROCESS_TOTAL_KEY, 0));
        // A missing key gives null, which makes the next tick reset progress if a recipe matches.
        processingRecipe = input.read(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC).orElse(null);
        completedRecipes = ArcaneFurnaceTuning.clampCompletedRecipes(input.getLongOr(MASTERY_KEY, 0L));
        this.recipesUsed.clear();
        this.recipesUsed.putAll(input.read(RECIPES_USED_KEY, RECIPES_USED_CODEC).orElse(Map.of()));
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            // Each face mode is read as an ordinal under the prefix plus the face ordinal, e.g.
            // "EnergySide2"; a missing key keeps the face's current mode.
            sides.setEnergy(face, MachineConnectionMode.byOrdinal(input.getIntOr(ENERGY_SIDE_PREFIX + face.ordinal(),
                    sides.energy(face).ordinal())));
            sides.setItems(face, MachineConnectionMode.byOrdinal(input.getIntOr(ITEM_SIDE_PREFIX + face.ordinal(),
                    sides.items(face).ordinal())));
        }
        setStoredEnergy(Math.min(storedEnergy(), currentCapacity()));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items);
        output.putInt(ENERGY_KEY, storedEnergy());
        output.putInt(PROCESS_TICKS_KEY, processTicks);
        output.putInt(PROCESS_TOTAL_KEY, processTotal);
        // The key is left out when no recipe is in progress.
        output.storeNullable(PROCESS_RECIPE_KEY, Recipe.KEY_CODEC, processingRecipe);
        output.putLong(MASTERY_KEY, completedRecipes);
        output.store(RECIPES_USED_KEY, RECIPES_USED_CODEC, this.recipesUsed);
        for (MachineRelativeFace face : MachineRelativeFace.values()) {
            output.putInt(ENERGY_SIDE_PREFIX + face.ordinal(), sides.energy(face).ordinal());
            output.putInt(ITEM_SIDE_PREFIX + face.ordinal(), sides.items(face).ordinal());
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full custom data, including items, energy, mastery and sides, on
        // chunk load and on each sendBlockUpdated.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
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
    public boolean canPlaceItem(int slot, ItemStack stack) {
        // Only the input slot accepts items; the output slot can only be filled by finishRecipe.
        if (slot != SLOT_INPUT || stack.isEmpty()) {
            return false;
        }
        // Recipe lookup needs a ServerLevel, so on clients any stack is accepted; the server
        // accepts only stacks that have a smelting recipe.
        return level instanceof ServerLevel serverLevel
                ? recipeCheck.getRecipeFor(new SingleRecipeInput(stack), serverLevel).isPresent()
                : true;
    }

    @Override
    public int[] getSlotsForFace(Direction direction) {
        // Slots exposed through a world side follow its item mode: none, input only, output only
        // or both.
        return switch (itemMode(direction)) {
            case DISABLED -> NO_SLOTS;
            case INPUT -> INPUT_SLOT;
            case OUTPUT -> OUTPUT_SLOT;
            case BOTH -> BOTH_SLOTS;
        };
    }

    @Override
    public boolean canPlaceItemThroughFace(int slot, ItemStack stack, @Nullable Direction direction) {
        // A null direction is rejected; placing needs a face mode that allows input, the input
        // slot, and a stack with a recipe.
        return direction != null && itemMode(direction).allowsInput() && slot == SLOT_INPUT && canPlaceItem(slot, stack);
    }

    @Override
    public boolean canTakeItemThroughFace(int slot, ItemStack stack, Direction direction) {
        // Taking is allowed only from the output slot and only on faces whose mode allows output.
        return itemMode(direction).allowsOutput() && slot == SLOT_OUTPUT;
    }

    @Override
    public BlockPos arcaneEndpointPosition() {
        return worldPosition;
    }

    @Override
    public boolean isArcaneEndpointLoaded() {
        // The endpoint counts as loaded only while it has a level, its chunk is loaded and it has
        // not been removed.
        return level != null && level.hasChunkAt(worldPosition) && !isRemoved();
    }

    @Override
    public ArcaneEndpointType arcaneEndpointType() {
        return ArcaneEndpointType.ARCANE_FURNACE;
    }

    @Override
    public Direction arcaneWorldFace(MachineRelativeFace face) {
        return face.toWorld(front());
    }

    @Override
    public EnergyStorage arcaneEnergy(MachineRelativeFace face) {
        return energyFor(arcaneWorldFace(face));
    }

    /**
     * Input and output share the one cached item view for the matching world face.
     */
    @Override
    public Storage<ItemVariant> arcaneItemInput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    @Override
    public Storage<ItemVariant> arcaneItemOutput(MachineRelativeFace face) {
        return itemsFor(arcaneWorldFace(face));
    }

    /**
     * With fixedMode null, the mode is read from the side configuration on each call, so one
     * cached view follows later changes to sides or facing.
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
            return fixedMode != null ? fixedMode : energyMode(worldSide);
        }

        @Override
        public boolean supportsInsertion() {
            return mode().allowsInput();
        }

        @Override
        public long insert(long maxAmount, TransactionContext transaction) {
            if (!supportsInsertion()) {
                return 0;
            }
            // Insertion is capped at the room left below the mastery capacity, since the inner
            // storage only enforces MAX_CAPACITY; e.g. capacity 10,000 with 9,500 stored turns an
            // offer of 2,000 into 500.
            return energy.insert(Math.min(maxAmount, Math.max(0L, currentCapacity() - energy.amount)), transaction);
        }

        @Override
        public boolean supportsExtraction() {
            return mode().allowsOutput();
        }

        @Override
        public long extract(long maxAmount, TransactionContext transaction) {
            // Extraction is limited only by the mode and by the inner storage's 2,000 per
            // operation.
            return supportsExtraction() ? energy.extract(maxAmount, transaction) : 0;
        }

        @Override
        public long getAmount() {
            return energy.amount;
        }

        @Override
        public long getCapacity() {
            return currentCapacity();
        }
    }

    /**
     * Read-only snapshot values for the menu; each get is computed from the furnace's current
     * state.
     */
    private final class FurnaceData implements ContainerData {
        // Energy and capacity are split into low and high 16-bit halves for syncing.
        @Override
        public int get(int index) {
            if (index == DATA_ENERGY) {
                // E.g. 100,000 energy gives a low half of 34,464 and a high half of 1, since
                // 100,000 = 1 × 65,536 + 34,464.
                return storedEnergy() & 0xFFFF;
            }
            if (index == DATA_CAPACITY) {
                return currentCapacity() & 0xFFFF;
            }
            if (index == DATA_ENERGY_HIGH) {
                return (storedEnergy() >>> 16) & 0xFFFF;
            }
            if (index == DATA_CAPACITY_HIGH) {
                return (currentCapacity() >>> 16) & 0xFFFF;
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
                // The long count is cast to int for syncing.
                return (int) completedRecipes;
            }
            if (index == DATA_MASTERY_NEXT) {
                // The next threshold is capped at level 10, so at the top level this reports the
                // requirement for level 10 itself.
                return (int) ArcaneFurnaceTuning
                        .requiredCompletedRecipes(Math.min(10, masteryLevel() + 1));
            }
            if (index == DATA_WORKING) {
                // Reads the LIT state that serverTick sets, so it shows whether the last tick did
                // work.
                return getBlockState().getValue(ArcaneFurnaceBlock.LIT) ? 1 : 0;
            }
            if (index == DATA_ENERGY_PER_TICK) {
                // Matches the 20 energy spent per working tick in serverTick.
                return 20;
            }
            if (index >= DATA_ENERGY_SIDE_START && index < DATA_ITEM_SIDE_START) {
                return sides.energy(MachineRelativeFace.values()[index - DATA_ENERGY_SIDE_START]).ordinal();
            }
            if (index >= DATA_ITEM_SIDE_START && index < DATA_ENERGY_HIGH) {
                return sides.items(MachineRelativeFace.values()[index - DATA_ITEM_SIDE_START]).ordinal();
            }
            // Indices outside the layout read as 0.
            return 0;
        }

        /**
         * Writes are ignored; every value is derived from furnace state.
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
