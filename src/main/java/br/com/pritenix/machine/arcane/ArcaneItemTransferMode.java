/*
 * Defines two item transfer modes, each with a serialized name and a per-operation item limit of 1
 * or 64. They are stored through a string codec, and next toggles between the two.
 */
package br.com.pritenix.machine.arcane;

import com.mojang.serialization.Codec;

public enum ArcaneItemTransferMode {
    SINGLE("single", 1),
    STACK("stack", 64);

    public static final Codec<ArcaneItemTransferMode> CODEC = Codec.STRING.xmap(ArcaneItemTransferMode::byName, ArcaneItemTransferMode::serializedName);

    private final String serializedName;
    private final int operationLimit;

    ArcaneItemTransferMode(String serializedName, int operationLimit) {
        this.serializedName = serializedName;
        this.operationLimit = operationLimit;
    }

    public String serializedName() {
        return serializedName;
    }

    public int operationLimit() {
        return operationLimit;
    }

    public ArcaneItemTransferMode next() {
        return this == SINGLE ? STACK : SINGLE;
    }

    /**
     * Unknown or null names fall back to STACK, so decoding never fails. For example, "bulk"
     * decodes as STACK and is re-encoded as "stack".
     */
    public static ArcaneItemTransferMode byName(String name) {
        for (ArcaneItemTransferMode mode : values()) {
            if (mode.serializedName.equals(name)) {
                return mode;
            }
        }
        return STACK;
    }
}
