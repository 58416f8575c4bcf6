/*
 * Fake player for GameTests that reports itself to PortTestPlayers as soon as it is built and
 * decides damage immunity itself: the vanilla player check first, then the NeoForge hook, then
 * damage types disabled by game rules, then dimension travel.
 */
package br.com.pritenix.port.gametest;

import com.mojang.authlib.GameProfile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.FakePlayer;

/** Server-owned fake-player implementation used by the GameTest probes. */
public class PortFakePlayer extends FakePlayer {
    public PortFakePlayer(ServerLevel level, GameProfile profile) {
        super(level, profile);
        PortTestPlayers.joined(this);
    }

    public boolean isInvulnerableTo(DamageSource source) {
        // Since && binds tighter than ||, this is immune when removed, invulnerable to a source
        // that neither bypasses invulnerability nor comes from a creative player, fire-immune
        // against fire, or of a fall-immune type against falls.
        boolean vanilla = this.isRemoved()
                || this.isInvulnerable() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                        && !source.isCreativePlayer()
                || source.is(DamageTypeTags.IS_FIRE) && this.fireImmune()
                || source.is(DamageTypeTags.IS_FALL)
                        && this.getType().is(EntityTypeTags.FALL_DAMAGE_IMMUNE);
        // The hook receives the vanilla result and may change it; only a true answer returns
        // early, otherwise the game-rule checks still apply.
        if (CommonHooks.isEntityInvulnerableTo(this, source, vanilla)) {
            return true;
        }
        GameRules rules = this.level().getGameRules();
        if (source.is(DamageTypeTags.IS_DROWNING) && !rules.getBoolean(GameRules.RULE_DROWNING_DAMAGE)
                || source.is(DamageTypeTags.IS_FALL) && !rules.getBoolean(GameRules.RULE_FALL_DAMAGE)
                || source.is(DamageTypeTags.IS_FIRE) && !rules.getBoolean(GameRules.RULE_FIRE_DAMAGE)
                || source.is(DamageTypeTags.IS_FREEZING) && !rules.getBoolean(GameRules.RULE_FREEZE_DAMAGE)) {
            return true;
        }
        return this.isChangingDimension();
    }
}
