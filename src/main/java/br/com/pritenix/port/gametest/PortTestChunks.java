package br.com.pritenix.port.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;

/**
 * Chunk ticket controller the game tests share. Chunks are forced and released both on the level
 * and through this controller, whose tickets keep the forced chunks fully ticking. The controller
 * is registered from the {@link RegisterTicketControllersEvent} ({@link #install}).
 */
public final class PortTestChunks {
    /**
     * Requested as a ticking ticket, so chunks forced through it keep ticking.
     */
    private static final TicketController TICKING = new TicketController(
        ResourceLocation.fromNamespaceAndPath("arcane_realms", "gametest_ticking"));
    /**
     * Read and set only inside the synchronized install, so a second call adds no listener, even
     * when it is given another bus.
     */
    private static boolean installed;

    private PortTestChunks() {
    }

    /** Registers the shared ticking controller, once. */
    static synchronized void install(IEventBus bus) {
        if (installed) {
            return;
        }
        installed = true;
        bus.addListener((RegisterTicketControllersEvent event) -> event.register(TICKING));
    }

    /**
     * Forces or releases a chunk on the level and through {@link #TICKING}.
     *
     * @return whether the level's chunk state actually changed
     */
    public static boolean setChunkForced(ServerLevel level, int chunkX, int chunkZ, boolean forced) {
        // The return value reflects only the level's own forced flag. The controller's ticket is
        // added or removed whatever this returns.
        boolean changed = level.setChunkForced(chunkX, chunkZ, forced);
        // Owner BlockPos.ZERO and ticking true must match on add and on remove, or the release
        // will not find the ticket it added.
        TICKING.forceChunk(level, BlockPos.ZERO, chunkX, chunkZ, forced, true);
        return changed;
    }
}
