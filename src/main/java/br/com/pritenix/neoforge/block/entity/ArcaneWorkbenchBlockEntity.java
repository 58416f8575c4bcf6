/*
 * Keeps a 3x3 crafting grid on the server, works out the result the grid would craft, and performs
 * one craft at a time through craftOnce. Each Container mutator calls setChanged, which recomputes
 * the preview, switches the block's LIT property and sends a block update. That update carries the
 * slots, preview, last crafted result and craft counter to clients. On the client, a changed
 * counter in loaded data starts a short pulse that clientTick counts down. The entity is also its
 * own MenuProvider and hands itself to ArcaneWorkbenchMenu as the input grid.
 */
package br.com.pritenix.neoforge.block.entity;

import br.com.pritenix.neoforge.block.ArcaneWorkbenchBlock;
import br.com.pritenix.neoforge.menu.ArcaneWorkbenchMenu;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

public final class ArcaneWorkbenchBlockEntity extends BlockEntity implements Container, MenuProvider {
    public static final int INPUT_SIZE = 9;
    /**
     * Length in client ticks of the pulse started by a newly seen craft; clientTick takes one off
     * per tick, so it lasts 12 ticks.
     */
    public static final int CRAFT_PULSE_TICKS = 12;

    private static final String PREVIEW_RESULT_KEY = "PreviewResult";
    private static final String LAST_CRAFTED_RESULT_KEY = "LastCraftedResult";
    private static final String CRAFT_SEQUENCE_KEY = "CraftSequence";

    /**
     * Slot index maps to the grid as column = slot % 3 and row = slot / 3, so slot 5 is column 2,
     * row 1.
     */
    private final NonNullList<ItemStack> stacks = NonNullList.withSize(INPUT_SIZE, ItemStack.EMPTY);

    /**
     * Server-computed assembled result of the current grid, or EMPTY when no recipe matches; it is
     * saved and synced so the client menu can show it.
     */
    private ItemStack previewResult = ItemStack.EMPTY;
    private ItemStack lastCraftedResult = ItemStack.EMPTY;
    /**
     * Goes up by one per successful craft; the client compares it with the incoming value to spot
     * a new craft.
     */
    private int craftSequence;
    /**
     * Set only on the client in loadAdditional and counted down by clientTick.
     */
    private int clientCraftPulseTicks;

    public ArcaneWorkbenchBlockEntity(BlockPos pos, BlockState state) {
        super(NeoForgeBlockEntities.ARCANE_WORKBENCH.get(), pos, state);
    }

    /**
     * Counts the pulse down and stops at zero, so it never goes negative.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, ArcaneWorkbenchBlockEntity workbench) {
        if (workbench.clientCraftPulseTicks > 0) {
            workbench.clientCraftPulseTicks--;
        }
    }

    @Override
    public void setLevel(Level level) {
        super.setLevel(level);
        if (!level.isClientSide()) {
            recomputePreview(false);
        }
    }

    public ItemStack getPreviewResult() {
        return this.previewResult;
    }

    public ItemStack getLastCraftedResult() {
        return this.lastCraftedResult;
    }

    public int getClientCraftPulseTicks() {
        return this.clientCraftPulseTicks;
    }

    /**
     * Runs only on the server. It matches the live grid again and crafts only if the assembled
     * stack equals expectedResult in item, components and count, so a grid changed since the
     * preview was shown yields false and a fresh preview. The crafted stack is not stored in any
     * slot here; it only feeds craft stats and lastCraftedResult.
     */
    public boolean craftOnce(Player player, ItemStack expectedResult) {
        if (this.level == null || this.level.isClientSide()) {
            return false;
        }

        // The positioned input holds the trimmed recipe box plus its left and top offset in the
        // 3x3 grid, both needed to map remainders back to slots.
        CraftingInput.Positioned positioned = createRecipeInput();
        CraftingInput input = positioned.input();
        Optional<RecipeHolder<CraftingRecipe>> matched = findRecipe(input);
        if (matched.isEmpty()) {
            recomputePreview(true);
            return false;
        }

        RecipeHolder<CraftingRecipe> entry = matched.get();
        ItemStack crafted = entry.value().assemble(input);
        if (crafted.isEmpty()
                || !ItemStack.isSameItemSameComponents(crafted, expectedResult)
                || crafted.getCount() != expectedResult.getCount()) {
            recomputePreview(true);
            return false;
        }

        // Consume one of each input and put back remainders; overflow goes to the player.
        NonNullList<ItemStack> remainders = entry.value().getRemainingItems(input);
        for (int slot = 0; slot < INPUT_SIZE; slot++) {
            ItemStack current = this.stacks.get(slot);
            if (!current.isEmpty()) {
                current.shrink(1);
            }

            // The remainders cover only the grid's trimmed box, which starts at its left column
            // and top row; slots outside it are empty and leave nothing.
            int column = slot % 3 - positioned.left();
            int row = slot / 3 - positioned.top();
            ItemStack remainder = column < 0 || row < 0 || column >= input.width() || row >= input.height()
                    ? ItemStack.EMPTY
                    : remainders.get(column + row * input.width()).copy();
            if (remainder.isEmpty()) {
                continue;
            }

            current = this.stacks.get(slot);
            // A slot emptied by the shrink takes the remainder directly; a remainder is merged
            // into a stack only if it is the same item and the total stays within the max stack
            // size.
            if (current.isEmpty()) {
                this.stacks.set(slot, remainder);
            } else if (ItemStack.isSameItemSameComponents(current, remainder)
                    && current.getCount() + remainder.getCount() <= current.getMaxStackSize()) {
                current.grow(remainder.getCount());
            } else {
                // Inventory.add shrinks the stack by what it stores, so anything left over is
                // dropped at the player.
                player.getInventory().add(remainder);
                if (!remainder.isEmpty()) {
                    player.drop(remainder, false);
                }
            }
        }

        crafted.onCraftedBy(player, crafted.getCount());
        player.awardRecipes(List.of(entry));
        this.lastCraftedResult = crafted.copy();
        // The client starts its pulse when it sees this counter change after the sync.
        this.craftSequence++;
        // The base setChanged is called instead of the override so the preview is recomputed only
        // once, with sync true, on the next line.
        super.setChanged();
        recomputePreview(true);
        this.level.updateNeighbourForOutputSignal(this.worldPosition, getBlockState().getBlock());
        this.level.playSound(null, this.worldPosition, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 0.75F, 1.25F);
        return true;
    }

    /**
     * Only a ServerLevel offers the recipe lookup used here; on any other level the result is
     * empty, which callers treat as no match.
     */
    private Optional<RecipeHolder<CraftingRecipe>> findRecipe(CraftingInput input) {
        return this.level instanceof ServerLevel serverLevel
                ? serverLevel.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, serverLevel)
                : Optional.empty();
    }

    private CraftingInput.Positioned createRecipeInput() {
        // Matching and assembly work on copies rather than on the live slot stacks.
        return CraftingInput.ofPositioned(3, 3, this.stacks.stream().map(ItemStack::copy).toList());
    }

    /**
     * Runs only on the server. It sends a block update when sync is requested, when the preview
     * differs by ItemStack.matches (item, components and count), or when LIT had to change.
     */
    private void recomputePreview(boolean sync) {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        CraftingInput input = createRecipeInput().input();
        ItemStack nextResult = findRecipe(input)
                .map(entry -> entry.value().assemble(input))
                .orElse(ItemStack.EMPTY);

        boolean changed = !ItemStack.matches(this.previewResult, nextResult);
        this.previewResult = nextResult;

        // The block is lit while the grid holds a valid recipe.
        BlockState state = getBlockState();
        boolean lit = !this.previewResult.isEmpty();
        if (state.hasProperty(ArcaneWorkbenchBlock.LIT) && state.getValue(ArcaneWorkbenchBlock.LIT) != lit) {
            // Flags 3 notify neighbours and send the state change to clients.
            this.level.setBlock(this.worldPosition, state.setValue(ArcaneWorkbenchBlock.LIT, lit), 3);
            // Read again so the update sent below carries the new LIT value.
            state = getBlockState();
            changed = true;
        }

        if (sync || changed) {
            // Flag 2 sends the update to clients, who then receive this entity's update data.
            this.level.sendBlockUpdated(this.worldPosition, state, state, 2);
        }
    }

    @Override
    public void setChanged() {
        super.setChanged();
        recomputePreview(true);
        if (this.level != null && !this.level.isClientSide()) {
            this.level.updateNeighbourForOutputSignal(this.worldPosition, getBlockState().getBlock());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // The save holds only the filled slots, so the grid is emptied before they are loaded.
        this.stacks.clear();
        ContainerHelper.loadAllItems(input, this.stacks);
        this.previewResult = input.read(PREVIEW_RESULT_KEY, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        this.lastCraftedResult = input.read(LAST_CRAFTED_RESULT_KEY, ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        // A missing key reads as 0.
        int nextSequence = input.getIntOr(CRAFT_SEQUENCE_KEY, 0);
        // The pulse starts only on the client, only for a non-empty last result, and only when the
        // stored sequence differs from the incoming one.
        if (this.level != null && this.level.isClientSide() && nextSequence != this.craftSequence && !this.lastCraftedResult.isEmpty()) {
            this.clientCraftPulseTicks = CRAFT_PULSE_TICKS;
        }
        // Assigned after the comparison so the check above sees the previous value.
        this.craftSequence = nextSequence;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, this.stacks);
        output.store(PREVIEW_RESULT_KEY, ItemStack.OPTIONAL_CODEC, this.previewResult);
        output.store(LAST_CRAFTED_RESULT_KEY, ItemStack.OPTIONAL_CODEC, this.lastCraftedResult);
        output.putInt(CRAFT_SEQUENCE_KEY, this.craftSequence);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The update tag holds the same custom data as saveAdditional: slots, preview, last result
        // and sequence.
        return saveCustomOnly(registries);
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public int getContainerSize() {
        return INPUT_SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : this.stacks) {
            if (!stack.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return this.stacks.get(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // split takes up to amount from the stored stack in place; setChanged runs only when
        // something was taken.
        ItemStack removed = this.stacks.get(slot).split(amount);
        if (!removed.isEmpty()) {
            setChanged();
        }

        return removed;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        // Returns the stored stack itself and leaves EMPTY in the slot.
        ItemStack removed = this.stacks.get(slot);
        this.stacks.set(slot, ItemStack.EMPTY);
        if (!removed.isEmpty()) {
            setChanged();
        }

        return removed;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        this.stacks.set(slot, stack);
        // The stack is trimmed after being stored; it is the same object, so the slot holds the
        // trimmed count.
        stack.limitSize(getMaxStackSize(stack));
        setChanged();
    }

    @Override
    public boolean stillValid(Player player) {
        return Container.stillValidBlockEntity(this, player);
    }

    @Override
    public void clearContent() {
        // NonNullList.clear resets every slot to EMPTY and keeps all nine slots.
        this.stacks.clear();
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.arcane_realms.arcane_workbench");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // Passing the entity itself as the input lets the menu read its preview and ask it to
        // craft.
        return new ArcaneWorkbenchMenu(
                containerId,
                playerInventory,
                this,
                ContainerLevelAccess.create(this.level, this.worldPosition)
        );
    }
}
