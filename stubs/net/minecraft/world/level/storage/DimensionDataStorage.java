// Stand-in for the game's DimensionDataStorage: a level's saved data by type; saving encodes it to NBT (the stand-in's
// world folder), which a restarted level's storage takes and decodes on the next access.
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

    /** Writes every dirty data to its saved NBT, as saving the world does, and returns the saved NBT by id. */
    public Map<Identifier, Tag> saveAll() {
        loaded.forEach((id, data) -> {
            if (data.isDirty()) {
                saved.put(id, encode(types.get(id), data));
                data.setDirty(false);
            }
        });
        return Map.copyOf(saved);
    }

    /** Takes the saved NBT of the world loaded again; each data is decoded when first asked for. */
    public void load(Map<Identifier, Tag> savedData) {
        saved.putAll(savedData);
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
