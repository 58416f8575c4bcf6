// Stand-in for the game's LevelHeightAccessor: the lowest and highest block heights of a level.
package net.minecraft.world.level;

public interface LevelHeightAccessor {
    int getMinY();

    int getMaxY();
}
