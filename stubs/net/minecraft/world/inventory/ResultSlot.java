// Stand-in for the game's ResultSlot: taking the crafting result uses up one of each grid item and returns remainders.
package net.minecraft.world.inventory;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.RecipeType;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final Player player;
    private int removeCount;

    public ResultSlot(Player player, CraftingContainer craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.player = player;
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public ItemStack remove(int amount) {
        if (hasItem()) {
            removeCount += Math.min(amount, getItem().getCount());
        }
        return super.remove(amount);
    }

    @Override
    protected void onQuickCraft(ItemStack stack, int amount) {
        // Only the count is added here; the game's ResultSlot also runs its crafted-item callbacks
        // for the stack at this point.
        removeCount += amount;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        // Only the item's crafted callback runs here; the game's slot also awards the used recipes
        // to the player.
        if (removeCount > 0) {
            stack.onCraftedBy(player, removeCount);
        }
        removeCount = 0;
        CraftingInput.Positioned positioned = craftSlots.asPositionedCraftInput();
        CraftingInput input = positioned.input();
        List<ItemStack> remainders = remainingItems(input);
        for (int row = 0; row < input.height(); row++) {
            for (int column = 0; column < input.width(); column++) {
                int gridSlot = column + positioned.left() + (row + positioned.top()) * craftSlots.getWidth();
                ItemStack current = craftSlots.getItem(gridSlot);
                ItemStack remainder = remainders.get(column + row * input.width());
                if (!current.isEmpty()) {
                    craftSlots.removeItem(gridSlot, 1);
                    current = craftSlots.getItem(gridSlot);
                }
                if (remainder.isEmpty()) {
                    continue;
                }
                if (current.isEmpty()) {
                    craftSlots.setItem(gridSlot, remainder);
                } else if (ItemStack.isSameItemSameComponents(current, remainder)) {
                    remainder.grow(current.getCount());
                    craftSlots.setItem(gridSlot, remainder);
                } else {
                    player.getInventory().placeItemBackInInventory(remainder);
                }
            }
        }
        super.onTake(player, stack);
    }

    // The matching recipe's remainders; on the client, or with no recipe, nothing is left behind.
    private List<ItemStack> remainingItems(CraftingInput input) {
        if (player.level() instanceof ServerLevel level) {
            return level.recipeAccess().getRecipeFor(RecipeType.CRAFTING, input, level)
                    .map(holder -> holder.value().getRemainingItems(input))
                    .orElseGet(() -> NonNullList.withSize(input.size(), ItemStack.EMPTY));
        }
        return NonNullList.withSize(input.size(), ItemStack.EMPTY);
    }

    @Override
    public boolean isFake() {
        return true;
    }
}
