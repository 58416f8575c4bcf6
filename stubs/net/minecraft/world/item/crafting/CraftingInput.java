// Stand-in for the game's CraftingInput: a crafting grid trimmed to the smallest box holding all its items.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.world.item.ItemStack;

public final class CraftingInput implements RecipeInput {
    public static final CraftingInput EMPTY = new CraftingInput(0, 0, List.of());

    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        this.width = width;
        this.height = height;
        this.items = items;
    }

    // Trims empty rows and columns off the grid; left and top say where the kept box starts.
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width;
        int top = height;
        int right = -1;
        int bottom = -1;
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                if (!items.get(column + row * width).isEmpty()) {
                    left = Math.min(left, column);
                    right = Math.max(right, column);
                    top = Math.min(top, row);
                    bottom = Math.max(bottom, row);
                }
            }
        }
        if (right < 0) {
            return new Positioned(EMPTY, 0, 0);
        }
        int trimmedWidth = right - left + 1;
        int trimmedHeight = bottom - top + 1;
        List<ItemStack> trimmed = new ArrayList<>(trimmedWidth * trimmedHeight);
        for (int row = top; row <= bottom; row++) {
            for (int column = left; column <= right; column++) {
                trimmed.add(items.get(column + row * width));
            }
        }
        return new Positioned(new CraftingInput(trimmedWidth, trimmedHeight, List.copyOf(trimmed)), left, top);
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    public ItemStack getItem(int column, int row) {
        return items.get(column + row * width);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        // A trimmed grid keeps at least one item, so only EMPTY holds none.
        return items.isEmpty();
    }

    public record Positioned(CraftingInput input, int left, int top) {
    }
}
