/*
 * Gives the lair's fixed size and key points as offsets from its anchor corner. The helpers add or
 * subtract these offsets directly, with no rotation. anchorFromBoss inverts bossSpawn, which lets
 * the anchor be recovered from a boss position.
 */
package br.com.pritenix.dungeon;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

final class IceWitchLairLayout {
    static final int SIZE_X = 35;
    static final int SIZE_Y = 18;
    static final int SIZE_Z = 21;

    static final BlockPos ENTRY_FLOOR_OFFSET = new BlockPos(17, 7, 0);
    static final BlockPos BOSS_SPAWN_OFFSET = new BlockPos(17, 3, 12);
    static final BlockPos REWARD_CHEST_OFFSET = new BlockPos(17, 4, 18);

    private IceWitchLairLayout() {
    }

    static BlockPos bossSpawn(BlockPos anchor) {
        return anchor.offset(BOSS_SPAWN_OFFSET);
    }

    static BlockPos rewardChest(BlockPos anchor) {
        return anchor.offset(REWARD_CHEST_OFFSET);
    }

    static BlockPos anchorFromBoss(BlockPos bossPos) {
        return bossPos.subtract(BOSS_SPAWN_OFFSET);
    }

    /**
     * Spans from the anchor to the anchor plus the size. For example, anchor (0, 60, 0) gives a
     * box from (0, 60, 0) to (35, 78, 21).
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
