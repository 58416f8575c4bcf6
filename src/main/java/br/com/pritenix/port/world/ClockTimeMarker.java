package br.com.pritenix.port.world;

/** Placeholder type for clock time marker keys. */
public final class ClockTimeMarker {
    /**
     * Never instantiated; the type only parameterizes resource keys and the registry key.
     */
    private ClockTimeMarker() {}
}
