// Stand-in for NeoForge's RootCommitJournal: runs its callback once per committed root transaction that recorded into it.
package net.neoforged.neoforge.transfer.transaction;

public final class RootCommitJournal extends SnapshotJournal<Boolean> {
    private final Runnable onRootCommit;

    public RootCommitJournal(Runnable onRootCommit) {
        this.onRootCommit = onRootCommit;
    }

    @Override
    protected Boolean createSnapshot() {
        return Boolean.TRUE;
    }

    @Override
    protected void revertToSnapshot(Boolean snapshot) {
    }

    @Override
    protected void onRootCommit(Boolean originalState) {
        onRootCommit.run();
    }
}
