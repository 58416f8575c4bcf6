// Stand-in for the game's DimensionDataStorage: a level's saved data by type; saving encodes it to NBT (the stand-in's
// world folder) and reloading drops what is loaded, so the next access decodes the saved NBT, as after a restart.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import org.jetbrains.annotations.Nullable;

public class DimensionDataStorage {
    private final Map<Identifier, SavedData> loaded = new HashMap<>();
    private final Map<Identifier, SavedDataType<?>> types = new HashMap<>();
    private final Map<Identifier, Tag> saved = new HashMap<>();

    public <T extends SavedData> T computeIfAbsent(SavedDataType<T> type) {
        T data = get(type);
        if (data == null) {
            data = type.constructor().get();
            data.setDirty();
            remember(type, data);
        }
        return data;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedDataType<T> type) {
        SavedData data = loaded.get(type.id());
        if (data == null && saved.containsKey(type.id())) {
            data = type.codec().parse(NbtOps.INSTANCE, saved.get(type.id())).getOrThrow();
            remember(type, (T) data);
        }
        return (T) data;
    }

    /** Writes every dirty data to its saved NBT, as saving the world does. */
    public void saveAll() {
        loaded.forEach((id, data) -> {
            if (data.isDirty()) {
                saved.put(id, encode(types.get(id), data));
                data.setDirty(false);
            }
        });
    }

    /** Forgets the loaded data, so the next access reads the saved NBT, as loading the world again does. */
    public void reload() {
        loaded.clear();
    }

    @SuppressWarnings("unchecked")
    private static <T extends SavedData> Tag encode(SavedDataType<T> type, SavedData data) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) data).getOrThrow();
    }

    private void remember(SavedDataType<?> type, SavedData data) {
        loaded.put(type.id(), data);
        types.put(type.id(), type);
    }
}
