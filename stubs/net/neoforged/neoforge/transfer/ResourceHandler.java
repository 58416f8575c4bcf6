// Stand-in for NeoForge's ResourceHandler: indexed resource slots read directly and changed through a transaction.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    int size();

    T getResource(int index);

    long getAmountAsLong(int index);

    default int getAmountAsInt(int index) {
        return (int) Math.min(Integer.MAX_VALUE, getAmountAsLong(index));
    }

    // Both return how much was actually moved (0 if nothing).
    int insert(T resource, int amount, TransactionContext transaction);

    int extract(T resource, int amount, TransactionContext transaction);
}
