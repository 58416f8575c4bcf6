package br.com.pritenix.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/**
 * Deslocamentos do template estrutural relativos à âncora da sala.
 * A recompensa só é gerada depois da morte do chefe.
 */
final class ArcanePillagerLairLayout {
    /**
     * Lair size in blocks along each axis, measured from the anchor corner.
     */
    static final int SIZE_X = 37;
    static final int SIZE_Y = 22;
    static final int SIZE_Z = 31;

    static final BlockPos ENTRY_FLOOR_OFFSET = new BlockPos(18, 15, 0);
    /** Posição de spawn do chefe relativa à âncora. */
    static final BlockPos BOSS_SPAWN_OFFSET = new BlockPos(18, 6, 23);
    static final BlockPos REWARD_CHEST_OFFSET = new BlockPos(18, 7, 30);

    private ArcanePillagerLairLayout() {}

    static BlockPos bossSpawn(BlockPos anchor) {
        return anchor.offset(BOSS_SPAWN_OFFSET);
    }

    static BlockPos rewardChest(BlockPos anchor) {
        return anchor.offset(REWARD_CHEST_OFFSET);
    }

    /**
     * Inverse of bossSpawn, so the boss's block position must still be the spawn block. A boss
     * that has moved gives a shifted anchor.
     */
    static BlockPos anchorFromBoss(BlockPos bossPos) {
        return bossPos.subtract(BOSS_SPAWN_OFFSET);
    }

    /**
     * The box spans anchor to anchor plus SIZE. With anchor (0,0,0) it runs to (37,22,31).
     */
    static AABB wholeLair(BlockPos anchor) {
        return new AABB(
                anchor.getX(),
                anchor.getY(),
                anchor.getZ(),
                anchor.getX() + SIZE_X,
                anchor.getY() + SIZE_Y,
                anchor.getZ() + SIZE_Z
        );
    }
}
