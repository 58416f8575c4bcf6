package br.com.pritenix.port.world;

import java.util.function.Consumer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/** Converts a mob and runs the finalizer on the converted instance, if any. */
public final class PortConversion {
    private PortConversion() {}

    public static <T extends Mob> T convert(
            Mob from, EntityType<T> type, boolean keepEquipment, Consumer<T> finalizer) {
        // convertTo may return null, for example when the conversion does not happen; the
        // finalizer then never runs.
        T converted = from.convertTo(type, keepEquipment);
        if (converted != null) finalizer.accept(converted);
        return converted;
    }
}
