// Stand-in for the game's RecipeManager: recipes loaded from data/<ns>/recipe/**/*.json on the classpath, decoded by their serializers.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;
import standin.StandInHost;

public class RecipeManager {
    private final RecipeMap recipes;

    /**
     * Recipes are fixed here once built; the game's RecipeManager is built from registry access
     * and replaces its recipes on each data reload.
     */
    public RecipeManager(Collection<RecipeHolder<?>> recipes) {
        this.recipes = RecipeMap.create(recipes);
    }

    // Reads every data/<namespace>/recipe/<path>.json in the class folders, after registration
    // (mod serializers must be in BuiltInRegistries.RECIPE_SERIALIZER). Files that do not decode are
    // reported on stderr and skipped.
    public static RecipeManager loadFromClasspath() {
        // Loading these classes registers the vanilla recipe types and serializers.
        List.of(RecipeType.CRAFTING, RecipeSerializer.SHAPED_RECIPE);
        List<RecipeHolder<?>> loaded = new ArrayList<>();
        StandInHost.dataFiles("recipe").forEach((id, text) -> {
            try {
                parse(id, text).ifPresent(loaded::add);
            } catch (RuntimeException exception) {
                System.err.println("Skipped recipe " + id + ": " + exception.getMessage());
            }
        });
        return new RecipeManager(loaded);
    }

    private static Optional<RecipeHolder<?>> parse(Identifier id, String text) {
        JsonElement json = JsonParser.parseString(text);
        Identifier type = json instanceof JsonObject object && object.has("type")
                ? Identifier.tryParse(object.get("type").getAsString())
                : null;
        RecipeSerializer<?> serializer = type == null ? null : BuiltInRegistries.RECIPE_SERIALIZER.getValue(type);
        if (serializer == null) {
            System.err.println("Skipped recipe " + id + ": unknown recipe type " + type);
            return Optional.empty();
        }
        DataResult<? extends Recipe<?>> decoded = serializer.codec().codec().parse(JsonOps.INSTANCE, json);
        if (decoded.isError()) {
            System.err.println("Skipped recipe " + id + ": " + decoded.error().orElse(""));
            return Optional.empty();
        }
        return Optional.of(new RecipeHolder<>(ResourceKey.create(Registries.RECIPE, id), decoded.getOrThrow()));
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        return recipes.values();
    }

    public Optional<RecipeHolder<?>> byKey(ResourceKey<Recipe<?>> key) {
        return Optional.ofNullable(recipes.byKey(key));
    }

    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(
            RecipeType<T> type, I input, Level level) {
        return getRecipeFor(type, input, level, null);
    }

    // The hinted recipe is tried first, then every recipe of the type in load order.
    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> Optional<RecipeHolder<T>> getRecipeFor(
            RecipeType<T> type, I input, Level level, @Nullable ResourceKey<Recipe<?>> hint) {
        if (input.isEmpty()) {
            return Optional.empty();
        }
        if (hint != null) {
            RecipeHolder<?> hinted = recipes.byKey(hint);
            if (hinted != null && hinted.value().getType() == type && ((T) hinted.value()).matches(input, level)) {
                return Optional.of((RecipeHolder<T>) hinted);
            }
        }
        for (RecipeHolder<T> holder : recipes.byType(type)) {
            if (holder.value().matches(input, level)) {
                return Optional.of(holder);
            }
        }
        return Optional.empty();
    }

    // Remembers the last recipe found, and tries it first next time.
    public static <I extends RecipeInput, T extends Recipe<I>> CachedCheck<I, T> createCheck(RecipeType<T> type) {
        return new CachedCheck<>() {
            @Nullable
            private ResourceKey<Recipe<?>> lastRecipe;

            @Override
            public Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level) {
                Optional<RecipeHolder<T>> found = level.recipeAccess().getRecipeFor(type, input, level, lastRecipe);
                found.ifPresent(holder -> lastRecipe = holder.id());
                return found;
            }
        };
    }

    public interface CachedCheck<I extends RecipeInput, T extends Recipe<I>> {
        Optional<RecipeHolder<T>> getRecipeFor(I input, ServerLevel level);
    }
}
