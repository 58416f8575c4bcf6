package br.com.pritenix.port.item;

/**
 * Stateless tooltip display marker; a single shared instance is used everywhere.
 */
public final class TooltipDisplay {

    /** Shared instance; the class holds no state. */
    public static final TooltipDisplay DEFAULT = new TooltipDisplay();

    /**
     * Private so DEFAULT stays the only instance.
     */
    private TooltipDisplay() {
    }
}
