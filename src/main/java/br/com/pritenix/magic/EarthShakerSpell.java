/*
 * Casts the ground-slam spell for a server player and supplies the ground checks it depends on. A
 * cast first requires the caster to stand on a solid block. It then spends mana, opens a mastery
 * cast and spawns an EarthShakerEntity with a scaled radius and milestone 5 and 10 flags. A failed
 * spawn cancels the cast and refunds the mana. All the ground helpers share one rule for what
 * counts as a solid surface.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.EarthShakerEntity;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class EarthShakerSpell {
	public static final double MANA_COST = 38;
	public static final int COOLDOWN_TICKS = 44;
	public static final float DAMAGE = 6;
	public static final double RADIUS = 4.5;
	public static final double VERTICAL_RANGE = 1.5;
	public static final double KNOCKBACK = 0.25;
	public static final double VERTICAL_BOOST = 0.08;

	private EarthShakerSpell() {
	}

	public static boolean cast(final ServerPlayer caster) {
		// Checked before cooldown and mana, so trying to cast in the air or in water costs
		// nothing.
		if (!EarthShakerSpell.hasSolidGround(caster))
			return false;
		final ServerLevel world = caster.level();
		final ManaState mana = ManaManager.get(caster);
		final long gameTime = world.getGameTime();
		final double manaCost = SkillModifierService.manaCost(caster, MasterySpell.EARTH_SHAKER, MANA_COST);

		if (ManaManager.isOnCooldown(caster, gameTime) || !mana.tryConsume(manaCost))
			return false;

		final var castId = SpellMasteryTracker.beginCast(caster, MasterySpell.EARTH_SHAKER);
		final EarthShakerEntity earthShaker = new EarthShakerEntity(caster, world);
		earthShaker.setMasteryContext(castId, SkillModifierService.radiusValue(caster, MasterySpell.EARTH_SHAKER, RADIUS),
				SkillModifierService.hasMilestone(caster, MasterySpell.EARTH_SHAKER, 5),
				SkillModifierService.hasMilestone(caster, MasterySpell.EARTH_SHAKER, 10));
		if (!world.addFreshEntity(earthShaker)) {
			SpellMasteryTracker.cancelCast(castId);
			mana.regenerate(manaCost);
			return false;
		}
		ManaManager.startCooldown(caster, gameTime, MasterySpell.EARTH_SHAKER.cooldownTicks());
		mana.increaseMaxMana(0.10);
		return true;
	}

	/**
	 * Verifica se o personagem esta no chao, fora da agua, apoiado em um bloco
	 * solido com colisao e sem fluido.
	 */
	public static boolean hasSolidGround(final LivingEntity entity) {
		if (!entity.onGround() || entity.isInWater())
			return false;
		final Level world = entity.level();
		final BlockPos support = EarthShakerSpell.supportPosition(entity);
		return EarthShakerSpell.isSolidSurface(world, support);
	}

	/** Obtem o estado do bloco de apoio, ou ar se nao houver um solido. */
	public static BlockState supportState(final LivingEntity entity) {
		final Level world = entity.level();
		final BlockPos support = EarthShakerSpell.supportPosition(entity);
		// Unlike hasSolidGround, this skips the on-ground and water checks and only looks at the
		// support block.
		return EarthShakerSpell.isSolidSurface(world, support)
				? world.getBlockState(support)
				: Blocks.AIR.defaultBlockState();
	}

	private static BlockPos supportPosition(final LivingEntity entity) {
		final Level world = entity.level();
		final BlockPos feet = entity.blockPosition();
		// Uses the feet block when it is solid itself, as with a slab the entity stands on,
		// otherwise the block below. For example, feet in air at y 65 over stone at y 64 gives the
		// stone.
		return EarthShakerSpell.isSolidSurface(world, feet) ? feet : feet.below();
	}

	private static boolean isSolidSurface(final Level world, final BlockPos position) {
		final BlockState state = world.getBlockState(position);
		// A block counts only if it is not air, holds no fluid (so waterlogged blocks fail) and
		// has a non-empty collision shape, which rules out plants such as grass or flowers.
		return !state.isAir()
				&& state.getFluidState().isEmpty()
				&& !state.getCollisionShape(world, position).isEmpty();
	}
}
