// Stand-in for the game's ContainerOpenersCounter: counts the players viewing a container and reports open/close.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class ContainerOpenersCounter {
    private int openCount;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int previousCount, int newCount);

    public abstract boolean isOwnContainer(Player player);

    /**
     * The user and interactionRange arguments are ignored here; the game's counter also raises a
     * container-open game event and schedules a recheck when the first opener arrives, which this
     * stub does not.
     */
    public void incrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state, double interactionRange) {
        int previous = openCount++;
        if (previous == 0) {
            onOpen(level, pos, state);
        }
        openerCountChanged(level, pos, state, previous, openCount);
    }

    public void decrementOpeners(LivingEntity user, Level level, BlockPos pos, BlockState state) {
        if (openCount == 0) {
            return;
        }
        int previous = openCount--;
        if (openCount == 0) {
            onClose(level, pos, state);
        }
        openerCountChanged(level, pos, state, previous, openCount);
    }

    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
        int previous = openCount;
        openCount = getEntitiesWithContainerOpen(level, pos).size();
        if (previous > 0 && openCount == 0) {
            onClose(level, pos, state);
        } else if (previous == 0 && openCount > 0) {
            onOpen(level, pos, state);
        }
        if (previous != openCount) {
            openerCountChanged(level, pos, state, previous, openCount);
        }
    }

    public List<ContainerUser> getEntitiesWithContainerOpen(Level level, BlockPos pos) {
        List<ContainerUser> users = new ArrayList<>();
        for (Player player : level.getEntitiesOfClass(Player.class, new AABB(pos).inflate(8.0D))) {
            if (isOwnContainer(player)) {
                users.add(player);
            }
        }
        return users;
    }

    public int getOpenerCount() {
        return openCount;
    }
}
