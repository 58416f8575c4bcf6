/*
 * Groups modules into two categories, each fixing the largest stack its items may form in one
 * slot.
 */
package br.com.pritenix.machine.module;

public enum MachineModuleCategory {
    GENERIC(5),
    SPECIALIZATION(1);

    private final int maximumStackSize;

    MachineModuleCategory(int maximumStackSize) {
        this.maximumStackSize = maximumStackSize;
    }

    public int maximumStackSize() {
        return maximumStackSize;
    }
}
