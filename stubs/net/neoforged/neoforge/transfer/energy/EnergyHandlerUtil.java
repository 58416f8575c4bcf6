// Stand-in for NeoForge's EnergyHandlerUtil: moves energy between two handlers inside the caller's transaction.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.Transaction;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public final class EnergyHandlerUtil {
    private EnergyHandlerUtil() {
    }

    // Returns what moved; a null handler or a non-positive amount moves nothing.
    public static int move(EnergyHandler from, EnergyHandler to, int amount, TransactionContext transaction) {
        if (from == null || to == null || amount <= 0) {
            return 0;
        }
        int accepted;
        try (Transaction trial = Transaction.open(transaction)) {
            int extracted = from.extract(amount, trial);
            if (extracted <= 0) {
                return 0;
            }
            accepted = to.insert(extracted, trial);
            if (accepted == extracted) {
                trial.commit();
                return accepted;
            }
        }
        // The target took less than was offered: redo the move with exactly what it accepted.
        if (accepted <= 0) {
            return 0;
        }
        try (Transaction retry = Transaction.open(transaction)) {
            int extracted = from.extract(accepted, retry);
            if (extracted > 0 && to.insert(extracted, retry) == extracted) {
                retry.commit();
                return extracted;
            }
        }
        return 0;
    }
}
