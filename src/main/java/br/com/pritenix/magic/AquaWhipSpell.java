/*
 * Casts the water-whip spell for a server player. It checks cooldown and mana, then spawns an
 * AquaWhipEntity carrying a mastery cast id, a scaled radius and a milestone-10 flag, then applies
 * side effects. Mana is taken before the spawn; if the entity cannot enter the world, the mana is
 * refunded and the cast id cancelled.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.AquaWhipEntity;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class AquaWhipSpell {
	public static final double MANA_COST = 26.0;
	public static final int COOLDOWN_TICKS = 24;
	public static final float DAMAGE = 5.0F;
	public static final double RADIUS = 3.2;
	public static final double RING_HALF_WIDTH = 0.55;
	public static final double VERTICAL_RANGE = 1.5;
	public static final double KNOCKBACK_STRENGTH = 0.65;
	public static final int DURATION_TICKS = 16;

	private AquaWhipSpell() {
	}

	public static boolean cast(final ServerPlayer caster) {
		final ServerLevel world = caster.level();
		final ManaState mana = ManaManager.get(caster);
		final long gameTime = world.getGameTime();
		final double manaCost = SkillModifierService.manaCost(caster, MasterySpell.AQUA_WHIP, MANA_COST);

		// The cooldown is tested first, so tryConsume does not run, and no mana is spent, while
		// the spell is cooling down.
		if (ManaManager.isOnCooldown(caster, gameTime) || !mana.tryConsume(manaCost))
			return false;

		final var castId = SpellMasteryTracker.beginCast(caster, MasterySpell.AQUA_WHIP);
		final AquaWhipEntity whip = new AquaWhipEntity(caster, world);
		whip.setMasteryContext(castId, SkillModifierService.radiusValue(caster, MasterySpell.AQUA_WHIP, RADIUS),
				SkillModifierService.hasMilestone(caster, MasterySpell.AQUA_WHIP, 10));
		if (!world.addFreshEntity(whip)) {
			SpellMasteryTracker.cancelCast(castId);
			mana.regenerate(manaCost);
			return false;
		}

		// Reached only after a successful spawn: the caster's fire is put out, the splash sound
		// plays, the cooldown starts and maximum mana grows by 0.10.
		caster.clearFire();
		world.playSound(null, caster.getX(), caster.getY(), caster.getZ(), SoundEvents.PLAYER_SPLASH, SoundSource.PLAYERS, 0.85F, 1.15F);
		ManaManager.startCooldown(caster, gameTime, MasterySpell.AQUA_WHIP.cooldownTicks());
		mana.increaseMaxMana(0.10);
		return true;
	}
}
