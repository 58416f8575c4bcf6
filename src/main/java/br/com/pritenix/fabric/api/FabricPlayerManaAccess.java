/*
 * Adapts the shared player mana interface to ManaManager's per-player ManaState, looking the state
 * up again on each call so the enum singleton keeps nothing itself. Passive regeneration is one
 * percent of maximum mana and is suppressed while the player rides an ArcaneGliderEntity in free
 * flight.
 */
package br.com.pritenix.fabric.api;

import br.com.pritenix.api.PlayerManaAccess;
import br.com.pritenix.api.PlayerManaSnapshot;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;

import net.minecraft.server.level.ServerPlayer;

public enum FabricPlayerManaAccess implements PlayerManaAccess {
    INSTANCE;

    @Override
    public PlayerManaSnapshot snapshot(ServerPlayer player) {
        ManaState mana = ManaManager.get(player);
        return new PlayerManaSnapshot(mana.mana(), mana.maxMana());
    }

    @Override
    public boolean tryConsume(ServerPlayer player, double amount) {
        return ManaManager.get(player).tryConsume(amount);
    }

    @Override
    public void restore(ServerPlayer player, double amount) {
        ManaManager.get(player).regenerate(amount);
    }

    @Override
    public double passiveRegenerationAmount(ServerPlayer player) {
        // For example, a maximum of 200 mana gives 2 per regeneration step.
        return ManaManager.get(player).maxMana() * 0.01D;
    }

    @Override
    public boolean isPassiveRegenerationSuppressed(ServerPlayer player) {
        // The pattern match yields false when there is no vehicle or the vehicle is not a glider.
        return player.getVehicle() instanceof ArcaneGliderEntity glider && glider.isFreeFlight();
    }
}
