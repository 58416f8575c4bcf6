/*
 * Machines a module can declare support for and be checked against.
 */
package br.com.pritenix.machine.module;

public enum MachineModuleTarget {
    CRUSHER,
    ARCANE_FURNACE,
    ENERGY_BATTERY,
    ENERGIZER
}
