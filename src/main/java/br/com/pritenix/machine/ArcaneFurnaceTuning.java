/*
 * Gives the furnace's processing time and energy draw by passing its base values, the overclock
 * flag and module counts to MachineModuleTuning. The shorter overloads fill in zero modules and
 * the normal, non-specialized mode.
 */
package br.com.pritenix.machine;

import br.com.pritenix.machine.module.MachineModuleTuning;

public final class ArcaneFurnaceTuning {
    public static final int CAPACITY = 40_000;
    public static final int MAX_EXTERNAL_TRANSFER = 2_000;
    public static final int ENERGY_PER_TICK = 30;
    public static final int PROCESSING_TICKS = 100;
    public static final int SPECIALIZED_ENERGY_PER_TICK = 450;
    public static final int SPECIALIZED_PROCESSING_TICKS = 10;

    private ArcaneFurnaceTuning() {}

    public static int processingTicks(final boolean overclocked) {
        return processingTicks(overclocked, 0, false);
    }

    public static int processingTicks(final boolean overclocked, final int accelerationModules) {
        return processingTicks(overclocked, accelerationModules, false);
    }

    /**
     * Specialized mode swaps in the 10-tick base and passes 0 acceleration modules, so those
     * modules do not shorten its time.
     */
    public static int processingTicks(final boolean overclocked, final int accelerationModules,
            final boolean specialized) {
        return MachineModuleTuning.processingTicks(
                specialized ? SPECIALIZED_PROCESSING_TICKS : PROCESSING_TICKS,
                overclocked, specialized ? 0 : accelerationModules);
    }

    public static int energyPerTick(final boolean overclocked) {
        return energyPerTick(overclocked, 0, 0, false);
    }

    public static int energyPerTick(final boolean overclocked, final int accelerationModules,
            final int efficiencyModules) {
        return energyPerTick(overclocked, accelerationModules, efficiencyModules, false);
    }

    /**
     * Specialized mode swaps in the 450-per-tick base and drops acceleration modules, but it still
     * passes the efficiency module count through.
     */
    public static int energyPerTick(final boolean overclocked, final int accelerationModules,
            final int efficiencyModules, final boolean specialized) {
        return MachineModuleTuning.processorEnergyPerTick(
                specialized ? SPECIALIZED_ENERGY_PER_TICK : ENERGY_PER_TICK,
                overclocked, specialized ? 0 : accelerationModules, efficiencyModules);
    }
}
