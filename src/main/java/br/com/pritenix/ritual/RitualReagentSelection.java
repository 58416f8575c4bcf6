package br.com.pritenix.ritual;

import com.mojang.serialization.Codec;

import net.minecraft.util.StringRepresentable;

/** How a world reagent requirement chooses among the matching blocks around the altar. */
public enum RitualReagentSelection implements StringRepresentable {
    /**
     * The serialized name is what data files hold; renaming it breaks every file that names this
     * selection.
     */
    NEAREST_THEN_Y_X_Z("nearest_then_y_x_z");

    /**
     * Decodes and encodes by getSerializedName, not by the constant's Java name.
     */
    public static final Codec<RitualReagentSelection> CODEC = StringRepresentable.fromEnum(RitualReagentSelection::values);

    private final String serializedName;

    RitualReagentSelection(String serializedName) {
        this.serializedName = serializedName;
    }

    @Override
    public String getSerializedName() {
        return serializedName;
    }
}
