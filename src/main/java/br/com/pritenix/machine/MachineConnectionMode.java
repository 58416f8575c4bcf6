package br.com.pritenix.machine;

/**
 * How one machine face, or one coordinator connection, exchanges energy or items. Modes are saved
 * and synced by ordinal, so the constant order must not change.
 */
public enum MachineConnectionMode {
    /**
     * Ordinal 0; byOrdinal falls back here too.
     */
    DISABLED,
    INPUT,
    OUTPUT,
    BOTH;

    /**
     * True for INPUT and BOTH: the face accepts what is pushed into the machine.
     */
    public boolean allowsInput() {
        return this == INPUT || this == BOTH;
    }

    /**
     * True for OUTPUT and BOTH: the face gives out what is pulled from the machine.
     */
    public boolean allowsOutput() {
        return this == OUTPUT || this == BOTH;
    }

    /**
     * Cycles in declaration order and wraps from BOTH back to DISABLED, so a click on a disabled
     * face opens it as INPUT first.
     */
    public MachineConnectionMode next() {
        MachineConnectionMode[] values = values();
        // From BOTH, ordinal 3, the next index is (3 + 1) % 4 = 0, which is DISABLED.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Out-of-range ordinals, for example from corrupt saves or unsynced client data, fall back to
     * DISABLED instead of throwing.
     */
    public static MachineConnectionMode byOrdinal(int ordinal) {
        MachineConnectionMode[] values = values();
        // Both negative and too-large ordinals are caught here.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : DISABLED;
    }
}
