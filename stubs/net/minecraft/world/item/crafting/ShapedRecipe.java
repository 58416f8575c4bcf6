// Stand-in for the game's ShapedRecipe: a pattern of ingredients matched as laid out or mirrored left-right.
package net.minecraft.world.item.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;

public class ShapedRecipe implements CraftingRecipe {
    // JSON: "pattern" rows of key characters (space = empty), "key" {char: ingredient}, "result", optional "group".
    // A pattern naming an undefined key, or a key the pattern does not use, fails to load.
    public static final MapCodec<ShapedRecipe> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Recipe.CommonInfo.MAP_CODEC.forGetter(recipe -> recipe.commonInfo),
            Codec.STRING.optionalFieldOf("group", "").forGetter(ShapedRecipe::group),
            Codec.unboundedMap(Codec.STRING, Ingredient.CODEC).fieldOf("key").forGetter(recipe -> recipe.key),
            Codec.STRING.listOf().fieldOf("pattern").forGetter(recipe -> recipe.pattern),
            ItemStackTemplate.CODEC.fieldOf("result").forGetter(recipe -> recipe.result)
    ).apply(instance, ShapedRecipe::new));
    // Sent as the decoded grid: width, height, then per cell a present flag and the ingredient.
    public static final StreamCodec<RegistryFriendlyByteBuf, ShapedRecipe> STREAM_CODEC = new StreamCodec<>() {
        @Override
        public ShapedRecipe decode(RegistryFriendlyByteBuf buffer) {
            Recipe.CommonInfo commonInfo = Recipe.CommonInfo.STREAM_CODEC.decode(buffer);
            String group = ByteBufCodecs.STRING_UTF8.decode(buffer);
            int width = ByteBufCodecs.VAR_INT.decode(buffer);
            int height = ByteBufCodecs.VAR_INT.decode(buffer);
            List<Optional<Ingredient>> cells = new ArrayList<>(width * height);
            for (int i = 0; i < width * height; i++) {
                cells.add(Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.decode(buffer));
            }
            return new ShapedRecipe(commonInfo, group, width, height, cells, ItemStackTemplate.STREAM_CODEC.decode(buffer));
        }

        @Override
        public void encode(RegistryFriendlyByteBuf buffer, ShapedRecipe recipe) {
            Recipe.CommonInfo.STREAM_CODEC.encode(buffer, recipe.commonInfo);
            ByteBufCodecs.STRING_UTF8.encode(buffer, recipe.group);
            ByteBufCodecs.VAR_INT.encode(buffer, recipe.width);
            ByteBufCodecs.VAR_INT.encode(buffer, recipe.height);
            recipe.cells.forEach(cell -> Ingredient.OPTIONAL_CONTENTS_STREAM_CODEC.encode(buffer, cell));
            ItemStackTemplate.STREAM_CODEC.encode(buffer, recipe.result);
        }
    };

    private final Recipe.CommonInfo commonInfo;
    private final String group;
    private final Map<String, Ingredient> key;
    private final List<String> pattern;
    private final int width;
    private final int height;
    // Row-major, width x height; empty for a blank cell.
    private final List<Optional<Ingredient>> cells;
    private final ItemStackTemplate result;
    private PlacementInfo placementInfo;

    public ShapedRecipe(Recipe.CommonInfo commonInfo, String group, Map<String, Ingredient> key, List<String> pattern,
            ItemStackTemplate result) {
        // Width and height are taken from the pattern as written. Unlike the game's
        // ShapedRecipePattern, blank outer rows and columns are not trimmed, so the pattern [" #
        // ", "   "] stays 3 wide and 2 high instead of shrinking to 1 by 1.
        this(commonInfo, group, key, pattern, pattern.isEmpty() ? 0 : pattern.getFirst().length(), pattern.size(),
                parseCells(key, pattern), result);
    }

    private ShapedRecipe(Recipe.CommonInfo commonInfo, String group, int width, int height,
            List<Optional<Ingredient>> cells, ItemStackTemplate result) {
        this(commonInfo, group, Map.of(), List.of(), width, height, cells, result);
    }

    private ShapedRecipe(Recipe.CommonInfo commonInfo, String group, Map<String, Ingredient> key, List<String> pattern,
            int width, int height, List<Optional<Ingredient>> cells, ItemStackTemplate result) {
        this.commonInfo = commonInfo;
        this.group = group;
        this.key = key;
        this.pattern = pattern;
        this.width = width;
        this.height = height;
        this.cells = List.copyOf(cells);
        this.result = result;
    }

    /**
     * A bad pattern throws IllegalArgumentException out of the codec's parse instead of returning
     * an error result as the game's pattern codec does. The catch in
     * RecipeManager.loadFromClasspath then reports the recipe and skips it.
     */
    private static List<Optional<Ingredient>> parseCells(Map<String, Ingredient> key, List<String> pattern) {
        if (pattern.isEmpty() || pattern.size() > 3) {
            throw new IllegalArgumentException("Pattern must have 1 to 3 rows");
        }
        int width = pattern.getFirst().length();
        List<Optional<Ingredient>> cells = new ArrayList<>();
        Set<String> used = new HashSet<>();
        for (String row : pattern) {
            if (row.length() != width || width == 0 || width > 3) {
                throw new IllegalArgumentException("Pattern rows must all be 1 to 3 characters wide");
            }
            for (char symbol : row.toCharArray()) {
                String name = String.valueOf(symbol);
                if (symbol == ' ') {
                    cells.add(Optional.empty());
                } else if (key.containsKey(name)) {
                    used.add(name);
                    cells.add(Optional.of(key.get(name)));
                } else {
                    throw new IllegalArgumentException("Pattern uses undefined key '" + name + "'");
                }
            }
        }
        if (!used.equals(key.keySet())) {
            throw new IllegalArgumentException("Key defines symbols the pattern does not use");
        }
        return cells;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String group() {
        return group;
    }

    @Override
    public boolean showNotification() {
        return commonInfo.showNotification();
    }

    @Override
    public boolean matches(CraftingInput input, Level level) {
        if (input.width() != width || input.height() != height) {
            return false;
        }
        return matches(input, false) || matches(input, true);
    }

    private boolean matches(CraftingInput input, boolean mirrored) {
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                Optional<Ingredient> cell = cells.get((mirrored ? width - 1 - column : column) + row * width);
                ItemStack stack = input.getItem(column, row);
                if (cell.isPresent() ? !cell.get().test(stack) : !stack.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        return result.create();
    }

    @Override
    public RecipeSerializer<ShapedRecipe> getSerializer() {
        return RecipeSerializer.SHAPED_RECIPE;
    }

    // Slots are the pattern's cells, row-major over the pattern's own width and height.
    @Override
    public PlacementInfo placementInfo() {
        if (placementInfo == null) {
            placementInfo = PlacementInfo.createFromOptionals(cells);
        }
        return placementInfo;
    }

    /**
     * This is always the misc tab because the JSON "category" field is not read; the game picks
     * the building, redstone, equipment or misc tab from it.
     */
    @Override
    public RecipeBookCategory recipeBookCategory() {
        return RecipeBookCategories.CRAFTING_MISC;
    }
}
