package br.com.pritenix.port.gametest;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.StructureGridSpawner;

/**
 * A {@link StructureGridSpawner} that keeps every port test on its own 512-block cell.
 *
 * Cells are laid out in rows of sixteen from the origin, and each test is placed its padding plus
 * two blocks above the origin.
 */
public final class PortTestSpawner extends StructureGridSpawner {
    private static final int CELL = 512;
    private static final int CELLS_PER_ROW = 16;
    private final BlockPos origin;
    private final int stepX;
    private final int stepZ;
    /**
     * Cell indexes are never reused, so each spawned test takes a fresh cell.
     */
    private int next;

    public PortTestSpawner(BlockPos origin) {
        // The grid itself is laid out in spawnStructure.
        super(origin, CELLS_PER_ROW, false);
        this.origin = origin;
        // Step towards zero on each axis.
        this.stepX = origin.getX() > 0 ? -CELL : CELL;
        this.stepZ = origin.getZ() > 0 ? -CELL : CELL;
    }

    @Override
    public Optional<GameTestInfo> spawnStructure(GameTestInfo test) {
        // Example: cell 17 is column 1, row 1, so it is offset by one stepX and one stepZ.
        int cell = next++;
        BlockPos northWest = origin.offset(
            (cell % CELLS_PER_ROW) * stepX,
            PortGameTests.padding(test.getTestName()) + 2,
            (cell / CELLS_PER_ROW) * stepZ);
        test.setNorthWestCorner(northWest);
        // Prepared at the chosen corner before returning, so this never returns empty.
        test.prepareTestStructure();
        return Optional.of(test);
    }
}
