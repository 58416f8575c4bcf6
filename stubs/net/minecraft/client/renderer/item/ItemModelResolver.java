// Stand-in for the game's ItemModelResolver: finds an item's model from assets/<namespace>/items/<path>.json.
// A "minecraft:special" model decodes its inner model with the codec registered for its type and bakes it;
// an item with no such file, or another model type, gets the flat item model.
package net.minecraft.client.renderer.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public class ItemModelResolver {
    private final Map<Item, Optional<SpecialModelRenderer<?>>> models = new HashMap<>();

    /**
     * Level, owner and seed are ignored here, while the game's conditional and select models read
     * them. The model also comes from the item alone, cached on first use, not from the stack's
     * item_model component as in the game.
     */
    public void updateForTopItem(
            ItemStackRenderState state,
            ItemStack stack,
            ItemDisplayContext displayContext,
            @Nullable Level level,
            @Nullable LivingEntity owner,
            int seed) {
        state.clear();
        if (!stack.isEmpty()) {
            state.set(stack, models.computeIfAbsent(stack.getItem(), ItemModelResolver::load).orElse(null));
        }
    }

    private static Optional<SpecialModelRenderer<?>> load(Item item) {
        Identifier id = BuiltInRegistries.ITEM.getKey(item);
        String file = "/assets/" + id.getNamespace() + "/items/" + id.getPath() + ".json";
        try (InputStream in = ItemModelResolver.class.getResourceAsStream(file)) {
            if (in == null) {
                return Optional.empty();
            }
            JsonObject model = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("model");
            if (!model.get("type").getAsString().equals("minecraft:special")) {
                return Optional.empty();
            }
            JsonElement special = model.get("model");
            Identifier type = Identifier.parse(special.getAsJsonObject().get("type").getAsString());
            MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec = SpecialModelRenderers.codec(type);
            if (codec == null) {
                throw new IllegalStateException(file + " names unknown special model type " + type);
            }
            SpecialModelRenderer.Unbaked<?> unbaked = codec.codec().parse(JsonOps.INSTANCE, special).getOrThrow();
            return Optional.ofNullable(unbaked.bake(new SpecialModelRenderer.BakingContext()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
