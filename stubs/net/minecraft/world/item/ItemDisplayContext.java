// Stand-in for the game's ItemDisplayContext: where an item is drawn (in a hand: first or third person, left or
// right); the CODEC reads the lower-case name.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.Locale;

/**
 * The game's enum also has GUI and HEAD, so those names fail this CODEC.
 */
public enum ItemDisplayContext {
    NONE,
    THIRD_PERSON_LEFT_HAND,
    THIRD_PERSON_RIGHT_HAND,
    FIRST_PERSON_LEFT_HAND,
    FIRST_PERSON_RIGHT_HAND,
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

    public boolean firstPerson() {
        return this == FIRST_PERSON_LEFT_HAND || this == FIRST_PERSON_RIGHT_HAND;
    }

    public boolean leftHand() {
        return this == FIRST_PERSON_LEFT_HAND || this == THIRD_PERSON_LEFT_HAND;
    }

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
