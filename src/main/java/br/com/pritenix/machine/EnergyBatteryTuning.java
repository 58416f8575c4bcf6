/*
 * Sizes the battery's mana intake and energy output, and leaves the module and overclock math to
 * MachineModuleTuning. Intake is counted in mana per 10-tick interval and converted at
 * FE_PER_MANA, which efficiency modules can change. Each ambient method follows the same path as
 * its plain counterpart but works from half the mana, scaled by AMBIENT_ABSORPTION_FACTOR.
 */
package br.com.pritenix.machine;

import br.com.pritenix.machine.module.MachineModuleTuning;

public final class EnergyBatteryTuning {
    public static final int CAPACITY = 100_000;
    public static final int MAX_EXTERNAL_TRANSFER = 2_000;
    public static final int FE_PER_MANA = 250;
    public static final int MANA_INTERVAL_TICKS = 10;
    public static final double BASE_MAX_MANA_PER_INTERVAL = 2.0D;
    /**
     * Brings the 2.0 base mana per interval down to 1.0 for the ambient methods.
     */
    public static final double AMBIENT_ABSORPTION_FACTOR = 0.5D;
    public static final int BASE_ENERGY_PER_TICK = 50;
    public static final int BASE_RADIUS = 8;
    public static final int DEFAULT_RESERVE_PERCENT = 25;
    /**
     * One minute each, at 20 ticks per second (1200 ticks).
     */
    public static final int AMBIENT_OVERCLOCK_ACTIVE_TICKS = 20 * 60;
    public static final int AMBIENT_OVERCLOCK_REST_TICKS = 20 * 60;

    private EnergyBatteryTuning() {}

    public static double maximumManaPerInterval(final boolean overclocked) {
        return maximumManaPerInterval(overclocked, 0);
    }

    public static double maximumManaPerInterval(final boolean overclocked,
            final int accelerationModules) {
        return MachineModuleTuning.batteryMaximumManaPerInterval(
                BASE_MAX_MANA_PER_INTERVAL, overclocked, accelerationModules);
    }

    /**
     * Scales the maximum that already includes the module adjustment by 0.5. ambientEnergyPerTick
     * instead halves the base before the module math runs.
     */
    public static double ambientMaximumManaPerInterval(final boolean overclocked,
            final int accelerationModules) {
        return maximumManaPerInterval(overclocked, accelerationModules) * AMBIENT_ABSORPTION_FACTOR;
    }

    public static int fePerMana(final int efficiencyModules) {
        return MachineModuleTuning.batteryFePerMana(FE_PER_MANA, efficiencyModules);
    }

    public static int energyPerTick(final boolean overclocked) {
        return energyPerTick(overclocked, 0, 0);
    }

    /**
     * Passes the base mana, the conversion rate and the interval separately, so that
     * MachineModuleTuning can derive a per-tick figure from them.
     */
    public static int energyPerTick(final boolean overclocked, final int accelerationModules,
            final int efficiencyModules) {
        return MachineModuleTuning.batteryEnergyPerTick(
                BASE_MAX_MANA_PER_INTERVAL, FE_PER_MANA, MANA_INTERVAL_TICKS,
                overclocked, accelerationModules, efficiencyModules);
    }

    public static int ambientEnergyPerTick(final boolean overclocked,
            final int accelerationModules, final int efficiencyModules) {
        return MachineModuleTuning.batteryEnergyPerTick(
                BASE_MAX_MANA_PER_INTERVAL * AMBIENT_ABSORPTION_FACTOR,
                FE_PER_MANA, MANA_INTERVAL_TICKS, overclocked,
                accelerationModules, efficiencyModules);
    }
}
