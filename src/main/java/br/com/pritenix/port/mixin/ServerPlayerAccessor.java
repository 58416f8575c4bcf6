/*
 * Lets code set a server player's spawn invulnerability timer.
 */
package br.com.pritenix.port.mixin;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(ServerPlayer.class)
public interface ServerPlayerAccessor {

    /**
     * Generated setter that writes the field directly.
     */
    @Accessor("spawnInvulnerableTime")
    void priteNix$setSpawnInvulnerableTime(int time);
}
