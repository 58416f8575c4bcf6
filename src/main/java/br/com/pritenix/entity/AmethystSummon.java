package br.com.pritenix.entity;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * An amethyst creature that a Summon Crystals ritual can bind to its caster. A bound summon lives
 * for the lifetime it was given and then shatters; an unbound one (a crawler met in the wild)
 * lives like any monster.
 */
public abstract class AmethystSummon extends Monster {
    @Nullable
    private UUID summonerUuid;
    private boolean playerAllied;
    /**
     * Ticks left before a bound summon expires; -1 while unbound.
     */
    private int remainingLifetimeTicks = -1;

    protected AmethystSummon(EntityType<? extends AmethystSummon> type, Level level) {
        super(type, level);
    }

    public void bindToSummoner(UUID summonerUuid, boolean playerAllied, int lifetimeTicks) {
        this.summonerUuid = summonerUuid;
        this.playerAllied = playerAllied;
        this.remainingLifetimeTicks = Math.max(1, lifetimeTicks);
    }

    @Nullable
    public UUID getSummonerUuid() {
        return summonerUuid;
    }

    public boolean isPlayerAllied() {
        return playerAllied;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server counts the lifetime down; removal reaches clients from there.
        if (!level().isClientSide() && remainingLifetimeTicks > 0 && --remainingLifetimeTicks == 0) {
            discard();
        }
    }
}
