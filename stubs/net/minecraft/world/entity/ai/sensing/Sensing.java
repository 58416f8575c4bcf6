// Stand-in for the game's Sensing: whether a mob can see an entity, from eye to eye with no block in between.
package net.minecraft.world.entity.ai.sensing;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class Sensing {
    private final Mob mob;

    public Sensing(Mob mob) {
        this.mob = mob;
    }

    public boolean hasLineOfSight(Entity entity) {
        // No per-tick cache, unlike the game.
        return entity.level() == mob.level() && mob.hasLineOfSight(entity);
    }
}
