/*
 * Saves the list of lair instances for one level, converting it through a compound tag that holds
 * a single Instances list. The manager reads and changes instances directly and calls setDirty, so
 * the list is written back through toNbt.
 */
package br.com.pritenix.dungeon;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

final class ArcanePillagerLairPersistentState extends SavedData {
    /**
     * Loading goes through fromNbt and saving through toNbt.
     */
    private static final Codec<ArcanePillagerLairPersistentState> CODEC = CompoundTag.CODEC.xmap(
            ArcanePillagerLairPersistentState::fromNbt,
            ArcanePillagerLairPersistentState::toNbt
    );
    /**
     * Stored under arcane_realms:arcane_pillager_lair_instances; a new, empty state comes from the
     * no-argument constructor.
     */
    static final SavedDataType<ArcanePillagerLairPersistentState> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("arcane_realms", "arcane_pillager_lair_instances"),
            ArcanePillagerLairPersistentState::new,
            CODEC
    );
    final List<ArcanePillagerLairInstance> instances = new ArrayList<>();

    private CompoundTag toNbt() {
        CompoundTag nbt = new CompoundTag();
        ListTag list = new ListTag();
        instances.stream().map(ArcanePillagerLairInstance::toNbt).forEach(list::add);
        nbt.put("Instances", list);
        return nbt;
    }

    private static ArcanePillagerLairPersistentState fromNbt(CompoundTag nbt) {
        ArcanePillagerLairPersistentState state = new ArcanePillagerLairPersistentState();
        // A missing list loads as empty. An entry that is not a compound loads from an empty tag,
        // giving an instance with a random id and its anchor decoded from 0.
        ListTag list = nbt.getListOrEmpty("Instances");
        for (int index = 0; index < list.size(); index++) {
            state.instances.add(ArcanePillagerLairInstance.fromNbt(list.getCompoundOrEmpty(index)));
        }
        return state;
    }
}
