package br.com.pritenix.port.world;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;

/** World clock stand-in backed by a level's full day time. */
public final class PortClock {
    /** Sentinel for the single day clock. */
    public static final Object DAY = new Object();

    private final ServerLevel level;

    private PortClock(ServerLevel level) {
        this.level = level;
    }

    public static PortClock of(ServerLevel level) {
        return new PortClock(level);
    }

    public static PortClock of(MinecraftServer server) {
        // Server clocks always use the overworld's day time.
        return new PortClock(server.overworld());
    }

    /**
     * Dimensions with fixed time have no clock, so callers get empty there.
     */
    public static Optional<Object> defaultClock(DimensionType dimension) {
        return dimension.hasFixedTime() ? Optional.empty() : Optional.of(DAY);
    }

    /**
     * The clock argument is ignored; every clock reads the level's single day time.
     */
    public long getTotalTicks(Object clock) {
        return level.getDayTime();
    }

    /** Sets the level's day time; the clock argument is ignored. */
    public void setTotalTicks(Object clock, long ticks) {
        level.setDayTime(ticks);
    }

    /** Moves forward to a marker in the current full-day cycle, wrapping to the next day if needed. */
    public void moveToTimeMarker(
            Object clock, ResourceKey<ClockTimeMarker> marker) {
        long now = level.getDayTime();
        long target = ClockTimeMarkers.time(marker);
        // Start of the current day; floorMod keeps it right for negative times, e.g. -500 gives a
        // day start of -24000.
        long day = now - Math.floorMod(now, 24_000L);
        long next = day + target;
        // A target equal to now also moves a full day, e.g. now 30000 and NOON gives 30000, then
        // 54000.
        if (next <= now) next += 24_000L;
        level.setDayTime(next);
    }
}
