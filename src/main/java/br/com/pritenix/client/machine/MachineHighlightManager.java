package br.com.pritenix.client.machine;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;

/**
 * Shows the player where a machine listed by the coordinator stands, by tracing the edges of its
 * block with particles in the client level.
 */
public final class MachineHighlightManager {
    /**
     * Points per edge, corners included: each edge is split into quarters.
     */
    private static final int STEPS = 4;

    private MachineHighlightManager() {
    }

    public static void highlight(Minecraft minecraft, BlockPos pos) {
        // Without a client level there is nowhere to add particles.
        if (minecraft.level == null) {
            return;
        }
        // <= STEPS includes both faces, 0 and 4: 5 points per axis, 125 grid points, 44 of them on
        // edges.
        for (int x = 0; x <= STEPS; x++) {
            for (int y = 0; y <= STEPS; y++) {
                for (int z = 0; z <= STEPS; z++) {
                    // A grid point lies on an edge of the block when at least two of its coordinates
                    // are on a face: 8 corners plus 3 points inside each of the 12 edges.
                    int onFaces = (x % STEPS == 0 ? 1 : 0) + (y % STEPS == 0 ? 1 : 0) + (z % STEPS == 0 ? 1 : 0);
                    if (onFaces >= 2) {
                        minecraft.level.addParticle(ParticleTypes.END_ROD,
                                pos.getX() + x / (double) STEPS,
                                pos.getY() + y / (double) STEPS,
                                pos.getZ() + z / (double) STEPS,
                                0.0D, 0.0D, 0.0D);
                    }
                }
            }
        }
    }
}
