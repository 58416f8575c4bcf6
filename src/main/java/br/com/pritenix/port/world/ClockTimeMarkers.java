/*
 * Gives each of five named clock markers a resource key and maps it to a fixed tick within a
 * 24000-tick day. time is the lookup that PortClock.moveToTimeMarker uses to turn a marker into
 * that tick. key builds each marker in the default namespace under REGISTRY, so REGISTRY must be
 * declared above the marker constants; otherwise key would see it still null during static
 * initialization.
 */
package br.com.pritenix.port.world;

import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Clock time markers and their 1.21.1 day-time values. */
public final class ClockTimeMarkers {
    private static final ResourceKey<Registry<ClockTimeMarker>> REGISTRY =
            ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("arcane_realms", "port_clock_time_marker"));
    public static final ResourceKey<ClockTimeMarker> WAKE_UP_FROM_SLEEP = key("wake_up_from_sleep");
    public static final ResourceKey<ClockTimeMarker> DAY = key("day");
    public static final ResourceKey<ClockTimeMarker> NOON = key("noon");
    public static final ResourceKey<ClockTimeMarker> NIGHT = key("night");
    public static final ResourceKey<ClockTimeMarker> MIDNIGHT = key("midnight");
    private static final Map<ResourceKey<ClockTimeMarker>, Long> TIMES = Map.of(
            WAKE_UP_FROM_SLEEP, 0L,
            DAY, 1_000L,
            NOON, 6_000L,
            NIGHT, 13_000L,
            MIDNIGHT, 18_000L);

    private ClockTimeMarkers() {}

    private static ResourceKey<ClockTimeMarker> key(String name) {
        return ResourceKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
    }

    /**
     * Throws IllegalArgumentException for any key not in TIMES, including one with the same name
     * created under a different registry; for example, NIGHT gives 13000.
     */
    static long time(ResourceKey<ClockTimeMarker> marker) {
        Long time = TIMES.get(marker);
        if (time == null) throw new IllegalArgumentException("Clock marker without a 1.21.1 time: " + marker);
        return time;
    }
}
