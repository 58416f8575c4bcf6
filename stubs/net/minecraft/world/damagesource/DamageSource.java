// Stand-in for the game's DamageSource: the kind of damage and the entities it came from.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public record DamageSource(String type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
    @Nullable
    public Entity getEntity() {
        return causingEntity;
    }
}
