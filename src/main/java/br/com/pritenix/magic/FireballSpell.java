/*
 * Casts the fireball spell and runs the delayed remnant blast tied to it. A cast spends mana,
 * opens a mastery cast and launches a projectile along the caster's view, refunding the mana and
 * cancelling the cast if the spawn fails. scheduleRemnant queues a smaller blast in a shared
 * static list. tickRemnants, registered by initialize to run on each server tick, detonates due
 * entries, and the list is emptied when the server stops. initialize must therefore run before any
 * remnant can go off.
 */
package br.com.pritenix.magic;

import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.neoforge.event.ArcaneServerEvents;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Bola de Fogo arcana.
 *
 * Se o projetil nao puder entrar no mundo, a conjuracao e cancelada e a mana
 * devolvida. Com o marco 10, uma explosao residual detona apos um atraso.
 */
public final class FireballSpell {
	public static final double MANA_COST = 30.0;
	public static final int COOLDOWN_TICKS = 28;
	public static final float DIRECT_DAMAGE = 8.0F;
	public static final float SPLASH_DAMAGE = 4.0F;
	public static final double SPLASH_RADIUS = 2.5;
	public static final double EXPLOSION_KNOCKBACK = 1.05;
	public static final double EXPLOSION_VERTICAL_BOOST = 0.18;
	public static final float PROJECTILE_SPEED = 1.05F;
	public static final float PROJECTILE_DIVERGENCE = 0.0F;

	public static final int REMNANT_DELAY_TICKS = 8;
	public static final float REMNANT_DAMAGE_MULTIPLIER = 0.5F;
	public static final double REMNANT_RADIUS_MULTIPLIER = 0.6;
	/**
	 * Shared by scheduleRemnant and tickRemnants; each entry holds its ServerLevel, which is why
	 * the list is cleared at server stop.
	 */
	private static final List<PendingRemnant> PENDING_REMNANTS = new ArrayList<>();

	private static boolean initialized;

	private FireballSpell() {
	}

	public static void initialize() {
		// The flag keeps repeated calls from registering the handlers twice, which would run
		// tickRemnants twice per server tick.
		if (initialized)
			return;
		initialized = true;
		ArcaneServerEvents.onServerTick(FireballSpell::tickRemnants);
		ArcaneServerEvents.onServerStopping(server -> PENDING_REMNANTS.clear());
	}

	public static boolean cast(final ServerPlayer caster) {
		final ServerLevel world = caster.level();
		final ManaState mana = ManaManager.get(caster);
		final long gameTime = world.getGameTime();
		final double manaCost = SkillModifierService.manaCost(caster, MasterySpell.FIREBALL, MANA_COST);

		if (ManaManager.isOnCooldown(caster, gameTime) || !mana.tryConsume(manaCost))
			return false;

		final var castId = SpellMasteryTracker.beginCast(caster, MasterySpell.FIREBALL);
		final ArcaneFireballProjectileEntity projectile = new ArcaneFireballProjectileEntity(caster, world);
		projectile.setMasteryCastId(castId);
		projectile.shootFromRotation(caster, caster.getXRot(), caster.getYRot(), 0.0F, PROJECTILE_SPEED, PROJECTILE_DIVERGENCE);

		if (!world.addFreshEntity(projectile)) {
			SpellMasteryTracker.cancelCast(castId);
			mana.regenerate(manaCost);
			return false;
		}

		ManaManager.startCooldown(caster, gameTime, MasterySpell.FIREBALL.cooldownTicks());
		mana.increaseMaxMana(0.10);
		return true;
	}

	public static void scheduleRemnant(final ServerLevel world, final ServerPlayer caster, final Vec3 position,
										final UUID castId, final double effectiveRadius) {
		// Only casters with milestone 10 get a remnant; others return without queuing anything.
		if (!SkillModifierService.hasMilestone(caster, MasterySpell.FIREBALL, 10))
			return;
		// The radius is 0.6 of the given one and detonation is 8 ticks later. For example,
		// effectiveRadius 2.5 at game time 100 gives radius 1.5 firing at 108.
		PENDING_REMNANTS.add(new PendingRemnant(world, caster.getUUID(), position, castId,
				effectiveRadius * REMNANT_RADIUS_MULTIPLIER,
				world.getGameTime() + REMNANT_DELAY_TICKS));
	}

	private static void tickRemnants(final MinecraftServer server) {
		final var iterator = PENDING_REMNANTS.iterator();
		while (iterator.hasNext()) {
			final var remnant = iterator.next();
			// Uses the game time of the level the remnant was queued in, matching how
			// detonationTime was computed.
			if (remnant.world().getGameTime() < remnant.detonationTime())
				continue;
			// Due entries are removed before the caster lookup, so a remnant whose caster has
			// logged off or changed level is dropped without exploding.
			iterator.remove();
			final var caster = server.getPlayerList().getPlayer(remnant.casterUuid());
			if (caster == null || caster.level() != remnant.world())
				continue;
			detonateRemnant(remnant, caster);
		}
	}

	private static void detonateRemnant(final PendingRemnant remnant, final ServerPlayer caster) {
		// The box is a cube around the point; the distance test below trims it to a sphere.
		final AABB area = new AABB(remnant.position(), remnant.position()).inflate(remnant.radius());
		for (final LivingEntity target : remnant.world().getEntitiesOfClass(LivingEntity.class, area,
				entity -> entity.isAlive() && entity != caster)) {
			final double distance = target.position().distanceTo(remnant.position());
			if (distance > remnant.radius())
				continue;
			// Damage falls linearly with distance but never below a quarter. With radius 1.5, a
			// target 0.75 away gets falloff 0.5 and a damage multiplier of 0.25; one at the edge
			// gets 0.25 and 0.125.
			final float falloff = (float) Math.max(0.25, 1.0 - distance / remnant.radius());
			final float actualDamage = MagicDamageHelper.damage(remnant.world(), caster, target, SPLASH_DAMAGE,
					MasterySpell.FIREBALL, remnant.castId(), REMNANT_DAMAGE_MULTIPLIER * falloff);
			// Targets that took no damage are neither ignited nor knocked back.
			if (actualDamage <= 0.0F)
				continue;
			target.igniteForSeconds(1.0F);
			// The direction runs from target to blast point, which knockback turns into a push
			// away from it. At falloff 0.5 the strength is 0.2625 and the upward push is 0.045.
			target.knockback(EXPLOSION_KNOCKBACK * 0.5 * falloff,
					remnant.position().x - target.getX(), remnant.position().z - target.getZ());
			target.push(0, EXPLOSION_VERTICAL_BOOST * 0.5 * falloff, 0);
		}

		// Particles and sound play even when no target was hit, with particle spread scaled to the
		// remnant radius.
		remnant.world().sendParticles(ParticleTypes.FLAME, remnant.position().x, remnant.position().y,
				remnant.position().z, 32, remnant.radius() * 0.28, 0.32, remnant.radius() * 0.28, 0.05);
		remnant.world().sendParticles(ParticleTypes.ELECTRIC_SPARK, remnant.position().x, remnant.position().y,
				remnant.position().z, 18, remnant.radius() * 0.2, 0.24, remnant.radius() * 0.2, 0.1);
		remnant.world().playSound(null, remnant.position().x, remnant.position().y, remnant.position().z,
				SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 0.72F, 1.35F);
	}

	private record PendingRemnant(ServerLevel world, UUID casterUuid, Vec3 position, UUID castId,
								  double radius, long detonationTime) {
	}
}
