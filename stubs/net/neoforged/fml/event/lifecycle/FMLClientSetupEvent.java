// Stand-in for FML's FMLClientSetupEvent: posted on the mod bus when the client starts; queued work runs after it.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.neoforged.bus.api.Event;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        queued.add(work);
        return CompletableFuture.completedFuture(null);
    }

    public void runQueuedWork() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
