package br.com.pritenix.port.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * A {@link SavedData} whose state is encoded by the codec of the {@link SavedDataType} that created it.
 */
public abstract class CodecSavedData extends SavedData {

    /**
     * SavedDataType.save throws IllegalStateException unless this instance was built or loaded
     * through a SavedDataType factory, because only that path records the class.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        // The payload is written under the "data" key by the SavedDataType registered for this class.
        return SavedDataType.save(this, tag, registries);
    }
}
