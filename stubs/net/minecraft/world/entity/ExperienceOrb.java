// Stand-in for the game's ExperienceOrb: experience points dropped into the level.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ExperienceOrb extends Entity {
    public static final EntityType<ExperienceOrb> TYPE =
            EntityType.Builder.<ExperienceOrb>of((type, level) -> new ExperienceOrb(level, 0, 0, 0, 0), MobCategory.MISC)
                    .sized(0.5F, 0.5F).build(null);

    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(TYPE, level);
        this.value = value;
        setPos(x, y, z);
    }

    /**
     * Drops one orb holding the whole amount, unlike the game, which splits larger amounts across
     * several orbs.
     */
    public static void award(ServerLevel level, Vec3 position, int amount) {
        if (amount > 0) {
            level.addFreshEntity(new ExperienceOrb(level, position.x, position.y, position.z, amount));
        }
    }

    public int getValue() {
        return value;
    }
}
