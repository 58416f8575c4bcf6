/*
 * Module types, each bound to a category, plus an incompatibility rule. Acceleration cannot share
 * a machine with the specialization types that replace it, which are the blast furnace and
 * culinary chamber types.
 */
package br.com.pritenix.machine.module;

public enum MachineModuleType {
    ACCELERATION(MachineModuleCategory.GENERIC),
    EFFICIENCY(MachineModuleCategory.GENERIC),
    MINERAL_BENEFICIATION(MachineModuleCategory.SPECIALIZATION),
    ARCANE_BLAST_FURNACE(MachineModuleCategory.SPECIALIZATION),
    ARCANE_CULINARY_CHAMBER(MachineModuleCategory.SPECIALIZATION),
    AMBIENT_ABSORPTION(MachineModuleCategory.SPECIALIZATION),
    CORE_SYNTHESIS(MachineModuleCategory.SPECIALIZATION);

    private final MachineModuleCategory category;

    MachineModuleType(MachineModuleCategory category) {
        this.category = category;
    }

    public MachineModuleCategory category() {
        return category;
    }

    public boolean isIncompatibleWith(MachineModuleType other) {
        // A null or identical type is never incompatible, so duplicate generic types are blocked
        // by canPlace instead.
        if (other == null || other == this) {
            return false;
        }
        // Both orders are checked, so the result is the same whichever type the call starts from.
        return (this == ACCELERATION && other.replacesAcceleration())
                || (other == ACCELERATION && replacesAcceleration());
    }

    public boolean replacesAcceleration() {
        return this == ARCANE_BLAST_FURNACE || this == ARCANE_CULINARY_CHAMBER;
    }
}
