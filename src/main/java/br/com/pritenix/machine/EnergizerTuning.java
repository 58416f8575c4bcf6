/*
 * Gives the energizer's processing time and energy draw from its 100-tick and 30-per-tick bases,
 * the overclock flag and module counts, all through MachineModuleTuning.
 */
package br.com.pritenix.machine;

import br.com.pritenix.machine.module.MachineModuleTuning;

public final class EnergizerTuning {
    public static final int INPUT_SLOT_COUNT = 3;
    public static final int CAPACITY = 40_000;
    public static final int MAX_TRANSFER = 2_000;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 100;

    private EnergizerTuning() {}

    /**
     * This overload and energyPerTick(boolean) pass zero for every module count, so only
     * overclocking affects them.
     */
    public static int processingTicks(final boolean overclocked) {
        return processingTicks(overclocked, 0);
    }

    public static int processingTicks(final boolean overclocked, final int accelerationModules) {
        return MachineModuleTuning.processingTicks(PROCESSING_TICKS, overclocked, accelerationModules);
    }

    public static int energyPerTick(final boolean overclocked) {
        return energyPerTick(overclocked, 0, 0);
    }

    public static int energyPerTick(final boolean overclocked, final int accelerationModules,
            final int efficiencyModules) {
        return MachineModuleTuning.processorEnergyPerTick(
                ENERGY_PER_TICK, overclocked, accelerationModules, efficiencyModules);
    }
}
