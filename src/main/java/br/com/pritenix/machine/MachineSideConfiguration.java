/*
 * Stores an energy connection mode and an item connection mode for each face of a machine, indexed
 * by the ordinal of MachineRelativeFace. Lookups by world direction first turn the side into a
 * relative face using the machine's facing, so the stored settings keep their relative meaning
 * when the facing changes.
 */
package br.com.pritenix.machine;

import java.util.Arrays;

import net.minecraft.core.Direction;

public final class MachineSideConfiguration {
    /**
     * Both arrays have one slot per MachineRelativeFace value and are indexed by ordinal, so
     * reordering that enum would change which face each stored entry belongs to.
     */
    private final MachineConnectionMode[] energy = new MachineConnectionMode[MachineRelativeFace.values().length];
    private final MachineConnectionMode[] items = new MachineConnectionMode[MachineRelativeFace.values().length];

    /**
     * Every face starts with energy set to BOTH and items set to DISABLED, until it is changed one
     * face at a time.
     */
    public MachineSideConfiguration() {
        Arrays.fill(this.energy, MachineConnectionMode.BOTH);
        Arrays.fill(this.items, MachineConnectionMode.DISABLED);
    }

    public MachineConnectionMode energy(MachineRelativeFace face) {
        return this.energy[face.ordinal()];
    }

    public MachineConnectionMode energy(Direction facing, Direction side) {
        return energy(MachineRelativeFace.fromWorld(facing, side));
    }

    /**
     * Advances the face's mode with MachineConnectionMode.next, stores the new mode and returns
     * it, so the caller gets the new value without a second lookup.
     */
    public MachineConnectionMode cycleEnergy(MachineRelativeFace face) {
        MachineConnectionMode next = energy(face).next();
        this.energy[face.ordinal()] = next;
        return next;
    }

    public void setEnergy(MachineRelativeFace face, MachineConnectionMode mode) {
        this.energy[face.ordinal()] = mode;
    }

    public void disableAllEnergy() {
        Arrays.fill(this.energy, MachineConnectionMode.DISABLED);
    }

    public MachineConnectionMode items(MachineRelativeFace face) {
        return this.items[face.ordinal()];
    }

    /**
     * Works the same way as the energy variant: facing and side are turned into a relative face
     * with MachineRelativeFace.fromWorld first.
     */
    public MachineConnectionMode items(Direction facing, Direction side) {
        return items(MachineRelativeFace.fromWorld(facing, side));
    }

    public MachineConnectionMode cycleItems(MachineRelativeFace face) {
        MachineConnectionMode next = items(face).next();
        this.items[face.ordinal()] = next;
        return next;
    }

    public void setItems(MachineRelativeFace face, MachineConnectionMode mode) {
        this.items[face.ordinal()] = mode;
    }

    public void disableAllItems() {
        Arrays.fill(this.items, MachineConnectionMode.DISABLED);
    }
}
