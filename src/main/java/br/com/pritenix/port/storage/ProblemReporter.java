package br.com.pritenix.port.storage;

/**
 * Placeholder reporter accepted by the {@code create(reporter, lookup, tag)}-style factories; it records nothing.
 */
public final class ProblemReporter {

    /**
     * Shared instance; the factories that take it never read it.
     */
    public static final ProblemReporter DISCARDING = new ProblemReporter();

    private ProblemReporter() {
    }
}
