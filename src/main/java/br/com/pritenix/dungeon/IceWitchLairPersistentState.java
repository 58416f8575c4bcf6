/*
 * Keeps the list of lair records in the level's saved data. It converts the list to and from a
 * compound tag holding an ordered "Instances" list, and each record's own methods decide its
 * format.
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

final class IceWitchLairPersistentState extends SavedData {

    /**
     * Going through CompoundTag lets the hand-written toNbt and fromNbt define the stored layout.
     */
    private static final Codec<IceWitchLairPersistentState> CODEC =
            CompoundTag.CODEC.xmap(
                    IceWitchLairPersistentState::fromNbt,
                    IceWitchLairPersistentState::toNbt
            );

    static final SavedDataType<IceWitchLairPersistentState> TYPE =
            new SavedDataType<>(
                    Identifier.fromNamespaceAndPath("arcane_realms", "ice_witch_lair_instances"),
                    IceWitchLairPersistentState::new,
                    CODEC
            );

    /**
     * The manager mutates this list directly and calls setDirty itself; changing the list alone
     * does not mark the data for saving.
     */
    final List<IceWitchLairInstance> instances = new ArrayList<>();

    private CompoundTag toNbt() {
        CompoundTag root = new CompoundTag();
        ListTag list = new ListTag();
        instances.stream().map(IceWitchLairInstance::toNbt).forEach(list::add);
        root.put("Instances", list);
        return root;
    }

    private static IceWitchLairPersistentState fromNbt(CompoundTag root) {
        IceWitchLairPersistentState state = new IceWitchLairPersistentState();
        // A save without the key loads as an empty record list.
        ListTag list = root.getListOrEmpty("Instances");
        for (int i = 0; i < list.size(); i++) {
            state.instances.add(IceWitchLairInstance.fromNbt(list.getCompoundOrEmpty(i)));
        }
        return state;
    }
}
