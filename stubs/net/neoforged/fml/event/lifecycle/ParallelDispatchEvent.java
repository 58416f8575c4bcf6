// Stand-in for FML's ParallelDispatchEvent: a setup event whose queued work the host runs once the event was posted.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public abstract class ParallelDispatchEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    /**
     * The future is complete before the work runs, unlike FML's.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        queued.add(work);
        return CompletableFuture.completedFuture(null);
    }

    public void runQueuedWork() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
