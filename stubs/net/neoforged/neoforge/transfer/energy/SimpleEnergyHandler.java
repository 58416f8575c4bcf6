// Stand-in for NeoForge's SimpleEnergyHandler: an int energy buffer with per-call limits, rolled back with its transaction.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    private final int capacity;
    private final int maxInsert;
    private final int maxExtract;
    private int amount;
    private final SnapshotJournal<Integer> journal = new SnapshotJournal<>() {
        @Override
        protected Integer createSnapshot() {
            return amount;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            amount = snapshot;
        }

        @Override
        protected void onRootCommit(Integer originalState) {
            if (originalState != amount) {
                onEnergyChanged(originalState);
            }
        }
    };

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = Math.max(0, capacity);
        this.maxInsert = Math.max(0, maxInsert);
        this.maxExtract = Math.max(0, maxExtract);
    }

    @Override
    public long getAmountAsLong() {
        return amount;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    public int getAmountAsInt() {
        return amount;
    }

    // Direct write outside any transaction (used when loading); clamped to 0..capacity, no callback.
    public void set(int amount) {
        this.amount = Math.max(0, Math.min(capacity, amount));
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int accepted = Math.min(Math.min(amount, maxInsert), capacity - this.amount);
        if (accepted <= 0) {
            return 0;
        }
        journal.updateSnapshots(transaction);
        this.amount += accepted;
        return accepted;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int taken = Math.min(Math.min(amount, maxExtract), this.amount);
        if (taken <= 0) {
            return 0;
        }
        journal.updateSnapshots(transaction);
        this.amount -= taken;
        return taken;
    }

    // Runs after a root transaction that changed the amount commits.
    protected void onEnergyChanged(int previousAmount) {
    }
}
