// Stand-in for the game's ServerLevelAccessor: a level that structure pieces are placed into, with its server level.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
