// Stand-in for NeoForge's Transaction: a nestable undo scope; closing it without commit() rolls back every journal it touched.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public final class Transaction implements TransactionContext, AutoCloseable {
    private static final ThreadLocal<Transaction> INNERMOST = new ThreadLocal<>();

    private final Transaction parent;
    final int depth;
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean open = true;
    private boolean committed;

    private Transaction(Transaction parent) {
        this.parent = parent;
        this.depth = parent == null ? 0 : parent.depth + 1;
    }

    public static Transaction openRoot() {
        if (INNERMOST.get() != null) {
            throw new IllegalStateException("A root transaction is already open on this thread");
        }
        return push(null);
    }

    // Used by EnergyHandlerUtil for its trial moves.
    public static Transaction open(TransactionContext parent) {
        return push(innermost(parent));
    }

    private static Transaction push(Transaction parent) {
        Transaction transaction = new Transaction(parent);
        INNERMOST.set(transaction);
        return transaction;
    }

    // The transaction a journal may record into: it must be open and have no open child.
    static Transaction innermost(TransactionContext context) {
        Transaction transaction = (Transaction) context;
        if (!transaction.open || INNERMOST.get() != transaction) {
            throw new IllegalStateException("Transaction is closed or has an open nested transaction");
        }
        return transaction;
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    public void commit() {
        innermost(this);
        committed = true;
        close();
    }

    @Override
    public void close() {
        if (!open) {
            return;
        }
        innermost(this);
        open = false;
        INNERMOST.set(parent);
        if (!committed) {
            for (int i = journals.size() - 1; i >= 0; i--) {
                journals.get(i).revert(depth);
            }
        } else if (parent != null) {
            for (SnapshotJournal<?> journal : journals) {
                journal.moveToParent(depth, parent);
            }
        } else {
            // Callbacks run after the transaction is gone, so they may open a new root themselves.
            List<Runnable> callbacks = new ArrayList<>(journals.size());
            for (SnapshotJournal<?> journal : journals) {
                callbacks.add(journal.finishRoot(depth));
            }
            callbacks.forEach(Runnable::run);
        }
        journals.clear();
    }
}
