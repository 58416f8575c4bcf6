// Stand-in for the game's ItemDisplayContext: where an item is drawn; the CODEC reads the lower-case name.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;

public enum ItemDisplayContext {
    NONE,
    GROUND,
    FIXED;

    public static final Codec<ItemDisplayContext> CODEC = Codec.STRING.comapFlatMap(
            name -> {
                for (ItemDisplayContext context : values()) {
                    if (context.getSerializedName().equals(name)) {
                        return DataResult.success(context);
                    }
                }
                return DataResult.error(() -> "Unknown item display context: " + name);
            },
            ItemDisplayContext::getSerializedName);

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
