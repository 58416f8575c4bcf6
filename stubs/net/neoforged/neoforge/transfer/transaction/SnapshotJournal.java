// Stand-in for NeoForge's SnapshotJournal: keeps one snapshot per open transaction depth and restores it on abort.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

public abstract class SnapshotJournal<T> {
    // Index = transaction depth; null = no snapshot taken at that depth. Snapshots must not be null.
    private final List<T> snapshots = new ArrayList<>();

    public void updateSnapshots(TransactionContext transaction) {
        Transaction current = Transaction.innermost(transaction);
        while (snapshots.size() <= current.depth) {
            snapshots.add(null);
        }
        if (snapshots.get(current.depth) == null) {
            snapshots.set(current.depth, createSnapshot());
            current.enlist(this);
        }
    }

    protected abstract T createSnapshot();

    protected abstract void revertToSnapshot(T snapshot);

    // Called once after a root transaction that changed this journal commits, with the state before it.
    protected void onRootCommit(T originalState) {
    }

    private T take(int depth) {
        T snapshot = snapshots.get(depth);
        snapshots.set(depth, null);
        return snapshot;
    }

    final void revert(int depth) {
        revertToSnapshot(take(depth));
    }

    final void moveToParent(int depth, Transaction parent) {
        T snapshot = take(depth);
        if (snapshots.get(depth - 1) == null) {
            snapshots.set(depth - 1, snapshot);
            parent.enlist(this);
        }
    }

    final Runnable finishRoot(int depth) {
        T original = take(depth);
        return () -> onRootCommit(original);
    }
}
