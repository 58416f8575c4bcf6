/*
 * Runs a spellcasting boss monster: the server picks timed spells, fires each at a fixed release
 * tick and keeps their lasting effects alive, while clients replay the cast timing only for
 * visuals. Each server tick the combat goal either advances the active cast through
 * tickActiveSpell or asks chooseSpell for a new one, filtered by cooldowns, health phase, line of
 * sight and squared distance, and startSpell begins it. A cast fires its effect once at its
 * release tick and ends in finishSpell, which sets the global and per-spell cooldowns. Effects
 * that outlive the cast are held in fields, advanced by tickPersistentEffects, and block new casts
 * through isSpellLocked until they finish. Start, release and cancel are sent to clients as entity
 * event status bytes, which handleEntityEvent turns into countdowns that aiStep lowers and the
 * progress getters read.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.FrostMirrorSpell;
import br.com.pritenix.magic.GlacialSeamSpell;
import br.com.pritenix.magic.WhiteHeartRitualSpell;
import br.com.pritenix.magic.WinterFlaskSpell;
import br.com.pritenix.magic.WinterRepulseSpell;
import br.com.pritenix.magic.WinterStepSpell;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Fields without the client prefix hold server cast state. The client-prefixed fields are written
 * only by handleEntityEvent and aiStep on the client side.
 */
public final class SnowWitchEntity extends Monster {
	/**
	 * Also the base for the phase ratios below, since getBossPhase divides current health by
	 * getMaxHealth.
	 */
	public static final double MAX_HEALTH = 200.0;
	/**
	 * Cast timings are in ticks counted by spellTick from 0. The effect fires when spellTick
	 * equals the release tick, and the cast ends when it reaches the duration. A frost bolt fires
	 * at tick 18 and ends at 28, leaving 10 ticks of recovery.
	 */
	public static final int FROST_CAST_DURATION_TICKS = 28;
	public static final int FROST_CAST_RELEASE_TICK = 18;
	public static final int GLACIAL_SEAM_DURATION_TICKS = 48;
	public static final int GLACIAL_SEAM_RELEASE_TICK = 14;
	public static final int WINTER_REPULSE_DURATION_TICKS = 22;
	public static final int WINTER_REPULSE_RELEASE_TICK = 10;
	public static final int WINTER_FLASKS_DURATION_TICKS = 60;
	/**
	 * One flask is thrown at each listed tick. The array length, three, also caps flaskThrows and
	 * clientFlaskThrowIndex, and entry 0 serves as the flask spell's release tick for the charge
	 * particles.
	 */
	public static final int[] WINTER_FLASK_RELEASE_TICKS = new int[] {12, 18, 24};
	public static final int WINTER_STEP_DURATION_TICKS = 26;
	public static final int WINTER_STEP_RELEASE_TICK = 8;
	public static final int FROST_MIRRORS_DURATION_TICKS = 64;
	public static final int FROST_MIRRORS_RELEASE_TICK = 16;
	public static final int WHITE_HEART_RITUAL_DURATION_TICKS = 90;
	public static final int WHITE_HEART_RITUAL_RELEASE_TICK = 20;
	/**
	 * Health ratio thresholds, inclusive. With 200 max health, 140 health gives 0.70 and enters
	 * MIRRORED, and 80 health gives 0.40 and enters WHITE_HEART.
	 */
	public static final float MIRRORED_PHASE_HEALTH_RATIO = 0.70F;
	public static final float WHITE_HEART_PHASE_HEALTH_RATIO = 0.40F;

	/**
	 * Custom entity event ids sent with broadcastEntityEvent. handleEntityEvent consumes every id
	 * listed here and never passes it on to super.handleEntityEvent. Each start id is also stored
	 * in SpellType and mapped back by spellForStartStatus.
	 */
	private static final byte FROST_CAST_START_STATUS = 86;
	private static final byte FROST_CAST_RELEASE_STATUS = 87;
	/**
	 * The client treats this id exactly like SPELL_CANCEL_STATUS.
	 */
	private static final byte LEGACY_FROST_CANCEL_STATUS = 88;
	private static final byte GLACIAL_SEAM_START_STATUS = 89;
	private static final byte GLACIAL_SEAM_RELEASE_STATUS = 90;
	private static final byte WINTER_REPULSE_START_STATUS = 91;
	private static final byte WINTER_REPULSE_RELEASE_STATUS = 92;
	private static final byte WINTER_FLASKS_START_STATUS = 93;
	private static final byte WINTER_FLASK_THROW_STATUS = 94;
	private static final byte SPELL_CANCEL_STATUS = 95;
	private static final byte WINTER_STEP_START_STATUS = 96;
	private static final byte WINTER_STEP_RELEASE_STATUS = 97;
	private static final byte FROST_MIRRORS_START_STATUS = 98;
	private static final byte FROST_MIRRORS_RELEASE_STATUS = 99;
	private static final byte WHITE_HEART_RITUAL_START_STATUS = 100;
	private static final byte WHITE_HEART_RITUAL_RELEASE_STATUS = 101;

	/**
	 * Ranges are stored squared so they compare directly with distanceToSqr without a square root.
	 * For example, 20 blocks becomes 400.
	 */
	private static final double MAX_COMBAT_RANGE_SQUARED = 20.0 * 20.0;
	private static final double MAX_FROST_RANGE_SQUARED = 18.0 * 18.0;
	private static final double MIN_FROST_RANGE_SQUARED = 4.0 * 4.0;
	private static final double MAX_SEAM_RANGE_SQUARED = 14.0 * 14.0;
	private static final double MIN_SEAM_RANGE_SQUARED = 4.0 * 4.0;
	private static final double MAX_FLASK_RANGE_SQUARED = 18.0 * 18.0;
	private static final double MIN_FLASK_RANGE_SQUARED = 6.0 * 6.0;
	private static final double REPULSE_RANGE_SQUARED = 5.0 * 5.0;
	private static final double STEP_TRIGGER_RANGE_SQUARED = 6.0 * 6.0;
	private static final double MIRROR_MIN_RANGE_SQUARED = 6.0 * 6.0;
	private static final double MIRROR_MAX_RANGE_SQUARED = 18.0 * 18.0;
	private static final double RETREAT_RANGE_SQUARED = 6.5 * 6.5;
	/**
	 * Passed to shoot as the bolt's speed and its random inaccuracy.
	 */
	private static final float FROST_BOLT_SPEED = 1.05F;
	private static final float FROST_BOLT_DIVERGENCE = 0.35F;

	/**
	 * Keyed on this entity's UUID. Viewers join and leave in startSeenByPlayer and
	 * stopSeenByPlayer, and name and progress are refreshed every server AI step.
	 */
	private final ServerBossEvent bossBar = new ServerBossEvent(
			this.getUUID(),
			this.getDisplayName(),
			BossEvent.BossBarColor.BLUE,
			BossEvent.BossBarOverlay.PROGRESS
	);
	/**
	 * Persisted, and re-applied to the bar every server AI step. Calling bossBar.setVisible alone
	 * would be overwritten on the next tick, so go through setDungeonBossBarVisible.
	 */
	private boolean dungeonBossBarVisible = true;

	/**
	 * Each cooldown drops by one per server AI step and stops at zero. A spell is eligible only at
	 * zero or below, and globalSpellCooldown gates every spell.
	 */
	private int globalSpellCooldown;
	private int frostCastCooldown;
	private int glacialSeamCooldown;
	private int winterRepulseCooldown;
	private int winterFlasksCooldown;
	private int winterStepCooldown;
	private int frostMirrorsCooldown;
	/**
	 * Set at the ritual's release and saved. Once true, it keeps the phase at WHITE_HEART whatever
	 * the health and stops the ritual from being chosen again.
	 */
	private boolean whiteHeartRitualUsed;
	private SpellType activeSpell = SpellType.NONE;
	private SpellType lastCompletedSpell = SpellType.NONE;
	/**
	 * -1 while idle. It is 0 on the first cast tick and is incremented after each tick's spell
	 * handler runs.
	 */
	private int spellTick = -1;
	/**
	 * Once true, the cast no longer re-aims or cancels on a lost target, and the per-spell release
	 * handlers do not fire again.
	 */
	private boolean spellReleased;
	private int flaskThrows;
	/**
	 * Predicted ground point of the target. It is refreshed every tick until release and then
	 * frozen for spells that fire later or without a target.
	 */
	private Vec3 spellAim = Vec3.ZERO;
	private GlacialSeamSpell.ActiveSeam activeSeam;
	/**
	 * A list because one flask cast adds up to three flasks, each removed when it finishes.
	 */
	private final List<WinterFlaskSpell.ActiveFlask> activeFlasks = new ArrayList<>();
	private FrostMirrorSpell.ActiveMirrors activeFrostMirrors;
	private WhiteHeartRitualSpell.ActiveRitual activeWhiteHeartRitual;
	/**
	 * Client mirror used only for rendering. clientSpellTicks counts down from the spell's
	 * duration, and clientReleaseTicks holds a short flash after each release or throw.
	 */
	private SpellType clientSpellType = SpellType.NONE;
	private int clientSpellTicks;
	private int clientReleaseTicks;
	private int clientFlaskThrowIndex;

	/**
	 * Initial cooldowns use the same staggered random ranges as resetDungeonEncounterState, so
	 * opening spells do not all become ready together. nextInt(21) adds 0 to 20, so the first
	 * frost bolt is ready after 20 to 40 ticks.
	 */
	public SnowWitchEntity(EntityType<? extends SnowWitchEntity> entityType, Level world) {
		super(entityType, world);
		this.setPersistenceRequired();
		this.frostCastCooldown = 20 + this.random.nextInt(21);
		this.bossBar.setDarkenScreen(false);
		this.bossBar.setCreateWorldFog(false);
		this.glacialSeamCooldown = 50 + this.random.nextInt(31);
		this.winterRepulseCooldown = 30 + this.random.nextInt(21);
		this.winterFlasksCooldown = 80 + this.random.nextInt(41);
		this.winterStepCooldown = 65 + this.random.nextInt(31);
		this.frostMirrorsCooldown = 130 + this.random.nextInt(41);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, MAX_HEALTH)
				.add(Attributes.MOVEMENT_SPEED, 0.30)
				.add(Attributes.ATTACK_DAMAGE, 4.0)
				.add(Attributes.ARMOR, 4.0)
				.add(Attributes.FOLLOW_RANGE, 24.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.12);
	}

	/**
	 * The combat goal at priority 2 outranks the stroll and look goals. It claims MOVE and LOOK,
	 * so those goals stay idle while it runs. Targeting retaliates first, then picks the nearest
	 * player it can see.
	 */
	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(2, new SnowWitchCombatGoal(this));
		this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.84));
		this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
		this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	/**
	 * Each server AI step lowers every cooldown by one, refreshes the boss bar from current health
	 * and the visibility flag, and then advances any lasting spell effects.
	 */
	@Override
	protected void customServerAiStep(ServerLevel serverLevel) {
		super.customServerAiStep(serverLevel);

		if (!(this.level() instanceof ServerLevel)) {
			return;
		}

		this.globalSpellCooldown = decrement(this.globalSpellCooldown);
		this.frostCastCooldown = decrement(this.frostCastCooldown);
		this.bossBar.setName(this.getDisplayName());
		// Clamped to the 0 to 1 range a boss bar progress value needs.
		this.bossBar.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));
		this.bossBar.setVisible(this.dungeonBossBarVisible);
		this.glacialSeamCooldown = decrement(this.glacialSeamCooldown);
		this.winterRepulseCooldown = decrement(this.winterRepulseCooldown);
		this.winterFlasksCooldown = decrement(this.winterFlasksCooldown);
		this.winterStepCooldown = decrement(this.winterStepCooldown);
		this.frostMirrorsCooldown = decrement(this.frostMirrorsCooldown);
		this.tickPersistentEffects();
	}

	/**
	 * Client only. It counts the cast and flash timers down, and when the cast timer reaches 0 it
	 * clears the spell type and throw index so rendering stops. The flash timer runs on
	 * independently.
	 */
	@Override
	public void aiStep() {
		super.aiStep();

		if (!this.level().isClientSide()) {
			return;
		}

		this.clientSpellTicks = decrement(this.clientSpellTicks);
		this.clientReleaseTicks = decrement(this.clientReleaseTicks);
		if (this.clientSpellTicks == 0) {
			this.clientSpellType = SpellType.NONE;
			this.clientFlaskThrowIndex = 0;
		}
	}

	/**
	 * Start ids restart the client countdown at the spell's full duration. Release ids begin a
	 * 6-tick flash, matching the divisor in getSpellReleaseStrength. Flask throws begin a 5-tick
	 * flash and advance the throw index. Cancel ids clear everything, and any other id gets
	 * Monster's default handling.
	 */
	@Override
	public void handleEntityEvent(byte status) {
		SpellType startedSpell = spellForStartStatus(status);

		if (startedSpell != SpellType.NONE) {
			this.clientSpellType = startedSpell;
			this.clientSpellTicks = startedSpell.durationTicks();
			this.clientReleaseTicks = 0;
			this.clientFlaskThrowIndex = 0;
		} else if (status == FROST_CAST_RELEASE_STATUS
				|| status == GLACIAL_SEAM_RELEASE_STATUS
				|| status == WINTER_REPULSE_RELEASE_STATUS
				|| status == WINTER_STEP_RELEASE_STATUS
				|| status == FROST_MIRRORS_RELEASE_STATUS
				|| status == WHITE_HEART_RITUAL_RELEASE_STATUS) {
			this.clientReleaseTicks = 6;
		} else if (status == WINTER_FLASK_THROW_STATUS) {
			this.clientReleaseTicks = 5;
			// Capped at three, so a repeated throw event leaves the index at 3.
			this.clientFlaskThrowIndex = Math.min(this.clientFlaskThrowIndex + 1, WINTER_FLASK_RELEASE_TICKS.length);
		} else if (status == LEGACY_FROST_CANCEL_STATUS || status == SPELL_CANCEL_STATUS) {
			this.clearClientSpell();
		} else {
			super.handleEntityEvent(status);
		}
	}

	@Override
	public void startSeenByPlayer(ServerPlayer player) {
		super.startSeenByPlayer(player);
		this.bossBar.addPlayer(player);
	}

	@Override
	public void stopSeenByPlayer(ServerPlayer player) {
		super.stopSeenByPlayer(player);
		this.bossBar.removePlayer(player);
	}

	/**
	 * Updates both the saved flag and the bar at once, so the change shows before the next server
	 * tick re-applies it.
	 */
	public void setDungeonBossBarVisible(boolean visible) {
		this.dungeonBossBarVisible = visible;
		this.bossBar.setVisible(visible);
	}

	/**
	 * finishSpell must run before resetServerSpellState, because after the reset activeSpell is
	 * NONE and finishSpell would return early without broadcasting the cancel. With no active
	 * cast, the cancel is broadcast directly so clients drop any leftover animation. Lasting
	 * effects are then dropped without further ticks. Cooldowns are re-rolled to the constructor
	 * ranges with a 20-tick global delay, and the ritual becomes available again.
	 */
	public void resetDungeonEncounterState() {
		if (this.activeSpell != SpellType.NONE) {
			this.finishSpell(false);
		} else if (this.level() instanceof ServerLevel world) {
			world.broadcastEntityEvent(this, SPELL_CANCEL_STATUS);
		}
		this.resetServerSpellState();
		this.globalSpellCooldown = 20;
		this.frostCastCooldown = 20 + this.random.nextInt(21);
		this.glacialSeamCooldown = 50 + this.random.nextInt(31);
		this.winterRepulseCooldown = 30 + this.random.nextInt(21);
		this.winterFlasksCooldown = 80 + this.random.nextInt(41);
		this.winterStepCooldown = 65 + this.random.nextInt(31);
		this.frostMirrorsCooldown = 130 + this.random.nextInt(41);
		this.whiteHeartRitualUsed = false;
		this.lastCompletedSpell = SpellType.NONE;
		this.removeEffect(MobEffects.RESISTANCE);
	}

	/**
	 * Only cooldowns and the two flags are saved. An active cast and its lasting effects are not
	 * stored.
	 */
	@Override
	public void addAdditionalSaveData(ValueOutput nbt) {
		super.addAdditionalSaveData(nbt);
		nbt.putInt("GlobalSpellCooldown", this.globalSpellCooldown);
		nbt.putInt("FrostCastCooldown", this.frostCastCooldown);
		nbt.putInt("GlacialSeamCooldown", this.glacialSeamCooldown);
		nbt.putInt("WinterRepulseCooldown", this.winterRepulseCooldown);
		nbt.putInt("WinterFlasksCooldown", this.winterFlasksCooldown);
		nbt.putInt("WinterStepCooldown", this.winterStepCooldown);
		nbt.putInt("FrostMirrorsCooldown", this.frostMirrorsCooldown);
		nbt.putBoolean("WhiteHeartRitualUsed", this.whiteHeartRitualUsed);
		nbt.putBoolean("DungeonBossBarVisible", this.dungeonBossBarVisible);
	}

	/**
	 * Each cooldown is clamped between 0 and a per-key maximum, so a stored frost cooldown of 500
	 * loads as 200 and a missing key loads as 0, ready. Cast state is then cleared, since none of
	 * it was saved.
	 */
	@Override
	public void readAdditionalSaveData(ValueInput nbt) {
		super.readAdditionalSaveData(nbt);
		this.globalSpellCooldown = cooldownFromNbt(nbt, "GlobalSpellCooldown", 60);
		this.frostCastCooldown = cooldownFromNbt(nbt, "FrostCastCooldown", 200);
		this.glacialSeamCooldown = cooldownFromNbt(nbt, "GlacialSeamCooldown", 260);
		this.winterRepulseCooldown = cooldownFromNbt(nbt, "WinterRepulseCooldown", 180);
		this.winterFlasksCooldown = cooldownFromNbt(nbt, "WinterFlasksCooldown", 320);
		this.winterStepCooldown = cooldownFromNbt(nbt, "WinterStepCooldown", 220);
		this.frostMirrorsCooldown = cooldownFromNbt(nbt, "FrostMirrorsCooldown", 360);
		this.whiteHeartRitualUsed = nbt.getBooleanOr("WhiteHeartRitualUsed", false);
		this.dungeonBossBarVisible = nbt.getBooleanOr("DungeonBossBarVisible", true);
		this.bossBar.setVisible(this.dungeonBossBarVisible);
		this.resetServerSpellState();
	}

	/**
	 * Returning false keeps the witch from freezing in powder snow.
	 */
	@Override
	public boolean canFreeze() {
		return false;
	}

	/**
	 * A non-positive max health counts as full health, giving FROSTBOUND. For example, 90 of 200
	 * gives 0.45, which is MIRRORED. After the ritual, healing above 40% still returns
	 * WHITE_HEART.
	 */
	public BossPhase getBossPhase() {
		float healthRatio = this.getMaxHealth() <= 0.0F ? 1.0F : this.getHealth() / this.getMaxHealth();
		if (this.whiteHeartRitualUsed || healthRatio <= WHITE_HEART_PHASE_HEALTH_RATIO) {
			return BossPhase.WHITE_HEART;
		}
		return healthRatio <= MIRRORED_PHASE_HEALTH_RATIO ? BossPhase.MIRRORED : BossPhase.FROSTBOUND;
	}

	public SpellType getClientSpellType() {
		return this.clientSpellType;
	}

	/**
	 * Rises from 0 at cast start to 1 at its end, smoothed by the partial tick. For a frost bolt
	 * with 14 ticks left and tickDelta 0.5: 1 - 13.5/28 ≈ 0.52. The early return also keeps NONE's
	 * zero duration out of the division.
	 */
	public float getSpellProgress(float tickDelta) {
		if (this.clientSpellType == SpellType.NONE || this.clientSpellTicks <= 0) {
			return 0.0F;
		}
		return Mth.clamp(1.0F - (this.clientSpellTicks - tickDelta) / this.clientSpellType.durationTicks(), 0.0F, 1.0F);
	}

	/**
	 * Fades from 1 to 0 over the six flash ticks. With 3 ticks left and tickDelta 0.5 the result
	 * is 2.5/6 ≈ 0.42. A flask throw starts at 5 ticks, so its flash peaks near 0.83.
	 */
	public float getSpellReleaseStrength(float tickDelta) {
		if (this.clientReleaseTicks <= 0) {
			return 0.0F;
		}
		return Mth.clamp((this.clientReleaseTicks - tickDelta) / 6.0F, 0.0F, 1.0F);
	}

	public int getClientFlaskThrowIndex() {
		return this.clientFlaskThrowIndex;
	}

	/**
	 * Frost-bolt-only views of the generic values. They return 0 while any other spell is shown.
	 */
	public float getFrostCastProgress(float tickDelta) {
		return this.clientSpellType == SpellType.FROST_BOLT ? this.getSpellProgress(tickDelta) : 0.0F;
	}

	public float getFrostReleaseStrength(float tickDelta) {
		return this.clientSpellType == SpellType.FROST_BOLT ? this.getSpellReleaseStrength(tickDelta) : 0.0F;
	}

	private boolean canStartAnySpell(LivingEntity target) {
		return this.globalSpellCooldown <= 0 && !this.isSpellLocked() && target.isAlive();
	}

	/**
	 * Checks in priority order. First comes the ritual once WHITE_HEART is reached, then a forced
	 * Winter Step outside FROSTBOUND when the target is hidden or within 6 blocks, then a random
	 * pick among spells that fit the range. At 10 blocks (100 squared), visible, FROSTBOUND and
	 * with all cooldowns ready, the candidates are seam, flasks and frost bolt, since repulse
	 * needs 25 or less.
	 */
	private SpellType chooseSpell(LivingEntity target) {
		if (!this.canStartAnySpell(target)) {
			return SpellType.NONE;
		}

		BossPhase phase = this.getBossPhase();
		boolean visible = this.getSensing().hasLineOfSight(target);
		double distanceSquared = this.distanceToSqr(target);

		if (phase == BossPhase.WHITE_HEART && !this.whiteHeartRitualUsed) {
			return SpellType.WHITE_HEART_RITUAL;
		}
		if (phase != BossPhase.FROSTBOUND && this.winterStepCooldown <= 0
				&& (!visible || distanceSquared <= STEP_TRIGGER_RANGE_SQUARED)) {
			return SpellType.WINTER_STEP;
		}

		// Candidates are added only when the target is visible, so a hidden target in FROSTBOUND
		// yields NONE.
		List<SpellType> candidates = new ArrayList<>(7);
		if (visible) {
			if (this.winterRepulseCooldown <= 0 && distanceSquared <= REPULSE_RANGE_SQUARED) {
				candidates.add(SpellType.WINTER_REPULSE);
			}
			if (this.glacialSeamCooldown <= 0
					&& distanceSquared >= MIN_SEAM_RANGE_SQUARED
					&& distanceSquared <= MAX_SEAM_RANGE_SQUARED) {
				candidates.add(SpellType.GLACIAL_SEAM);
			}
			if (this.winterFlasksCooldown <= 0
					&& distanceSquared >= MIN_FLASK_RANGE_SQUARED
					&& distanceSquared <= MAX_FLASK_RANGE_SQUARED) {
				candidates.add(SpellType.WINTER_FLASKS);
			}
			if (this.frostCastCooldown <= 0
					&& distanceSquared >= MIN_FROST_RANGE_SQUARED
					&& distanceSquared <= MAX_FROST_RANGE_SQUARED) {
				candidates.add(SpellType.FROST_BOLT);
			}
			if (phase != BossPhase.FROSTBOUND && this.frostMirrorsCooldown <= 0
					&& distanceSquared >= MIRROR_MIN_RANGE_SQUARED
					&& distanceSquared <= MIRROR_MAX_RANGE_SQUARED) {
				candidates.add(SpellType.FROST_MIRRORS);
			}
			// Winter Step is also offered for visible targets beyond the seam's 14-block reach, to
			// reposition.
			if (phase != BossPhase.FROSTBOUND && this.winterStepCooldown <= 0 && distanceSquared > MAX_SEAM_RANGE_SQUARED) {
				candidates.add(SpellType.WINTER_STEP);
			}
		}

		// The last completed spell is dropped only when another option remains, so a lone
		// candidate can still repeat. remove(Object) does nothing if that spell is absent.
		if (candidates.size() > 1) {
			// Reduz padrões repetitivos.
			candidates.remove(this.lastCompletedSpell);
		}
		return candidates.isEmpty() ? SpellType.NONE : candidates.get(this.random.nextInt(candidates.size()));
	}

	/**
	 * True while a cast runs and also while any lasting effect from an earlier release is alive. A
	 * spreading seam or landing flask therefore blocks new casts until it finishes.
	 */
	private boolean isSpellLocked() {
		return this.activeSpell != SpellType.NONE
				|| this.activeSeam != null
				|| !this.activeFlasks.isEmpty()
				|| this.activeFrostMirrors != null
				|| this.activeWhiteHeartRitual != null;
	}

	/**
	 * Resets the per-cast counters, aims two ticks of target motion ahead and stops walking. It
	 * then tells clients to begin the cast countdown and plays a prepare sound with up to 0.08 of
	 * random extra pitch.
	 */
	private void startSpell(SpellType spell, LivingEntity target) {
		if (!(this.level() instanceof ServerLevel world) || spell == SpellType.NONE) {
			return;
		}

		this.activeSpell = spell;
		this.spellTick = 0;
		this.spellReleased = false;
		this.flaskThrows = 0;
		this.spellAim = this.predictedGroundTarget(target, 2.0);
		this.getNavigation().stop();
		MobAttackFacing.lockOnTarget(this, target);

		world.broadcastEntityEvent(this, spell.startStatus());
		world.playSound(
				null,
				this.getX(),
				this.getY(0.78),
				this.getZ(),
				prepareSound(spell),
				SoundSource.HOSTILE,
				0.82F,
				preparePitch(spell) + this.random.nextFloat() * 0.08F
		);
	}

	/**
	 * Before release, a sight-requiring spell cancels when line of sight is lost, and a
	 * life-requiring spell cancels when the target is gone. Otherwise the witch keeps turning and
	 * re-aiming. Spells needing neither carry on with the last aim. After release the cast always
	 * plays out. Handlers see spellTick before the increment, so release tick 18 fires on the
	 * nineteenth call.
	 */
	private void tickActiveSpell(LivingEntity target) {
		if (!(this.level() instanceof ServerLevel world)) {
			return;
		}

		this.getNavigation().stop();
		boolean livingTarget = target != null && target.isAlive();
		if (livingTarget && !this.spellReleased) {
			if (requiresVisibleTarget(this.activeSpell) && !this.getSensing().hasLineOfSight(target)) {
				this.finishSpell(false);
				return;
			}
			MobAttackFacing.turnToward(this, target, 34.0F, 34.0F);
			this.spellAim = this.predictedGroundTarget(target, 2.0);
		} else if (!this.spellReleased && requiresLivingTarget(this.activeSpell)) {
			this.finishSpell(false);
			return;
		}

		this.spawnSpellChargeParticles(world);
		switch (this.activeSpell) {
			case FROST_BOLT -> this.tickFrostBolt(world, target);
			case GLACIAL_SEAM -> this.tickGlacialSeam(world);
			case WINTER_REPULSE -> this.tickWinterRepulse(world, target);
			case WINTER_FLASKS -> this.tickWinterFlasks(world, target);
			case WINTER_STEP -> this.tickWinterStep(world, target);
			case FROST_MIRRORS -> this.tickFrostMirrors(world, target);
			case WHITE_HEART_RITUAL -> this.tickWhiteHeartRitual(world);
			case NONE -> {
				return;
			}
		}

		// A frost bolt finishes as completed on its 28th call, when spellTick becomes 28.
		this.spellTick++;
		if (this.spellTick >= this.activeSpell.durationTicks()) {
			this.finishSpell(true);
		}
	}

	private void tickFrostBolt(ServerLevel world, LivingEntity target) {
		if (this.spellTick != FROST_CAST_RELEASE_TICK || this.spellReleased || target == null || !target.isAlive()) {
			return;
		}

		this.spellReleased = true;
		this.fireFrostBolt(world, target);
		world.broadcastEntityEvent(this, FROST_CAST_RELEASE_STATUS);
	}

	/**
	 * The seam is cast at the frozen aim point, and the returned seam is kept as a lasting effect
	 * until finished.
	 */
	private void tickGlacialSeam(ServerLevel world) {
		if (this.spellTick != GLACIAL_SEAM_RELEASE_TICK || this.spellReleased) {
			return;
		}

		this.spellReleased = true;
		this.activeSeam = GlacialSeamSpell.cast(world, this, this.spellAim);
		world.broadcastEntityEvent(this, GLACIAL_SEAM_RELEASE_STATUS);
	}

	/**
	 * Pushes toward the living target, or along the current look direction if there is none.
	 */
	private void tickWinterRepulse(ServerLevel world, LivingEntity target) {
		if (this.spellTick != WINTER_REPULSE_RELEASE_TICK || this.spellReleased) {
			return;
		}

		this.spellReleased = true;
		Vec3 direction = target != null && target.isAlive()
				? target.position().subtract(this.position())
				: this.getViewVector(1.0F);
		WinterRepulseSpell.cast(world, this, direction);
		world.broadcastEntityEvent(this, WINTER_REPULSE_RELEASE_STATUS);
	}

	/**
	 * Fires once for each entry of WINTER_FLASK_RELEASE_TICKS. Re-aiming here with a 1.5-tick lead
	 * matters because spellReleased becomes true on the first throw, and tickActiveSpell stops
	 * re-aiming from then on.
	 */
	private void tickWinterFlasks(ServerLevel world, LivingEntity target) {
		if (this.flaskThrows >= WINTER_FLASK_RELEASE_TICKS.length
				|| this.spellTick != WINTER_FLASK_RELEASE_TICKS[this.flaskThrows]) {
			return;
		}

		if (target != null && target.isAlive()) {
			// Cada frasco recebe a predição atual do alvo.
			this.spellAim = this.predictedGroundTarget(target, 1.5);
			MobAttackFacing.turnToward(this, target, 28.0F, 28.0F);
		}

		int throwIndex = this.flaskThrows++;
		this.spellReleased = true;
		Vec3 forward = this.horizontalFacing();
		// Forward turned 90 degrees in the horizontal plane: forward (0, 0, 1) gives (-1, 0, 0).
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		// Throw indices 0, 1 and 2 shift the landing point by -1.75, 0 and +1.75 along that
		// sideways axis, so the flasks land in a line across the target. The middle one is violet
		// and the outer two cyan.
		double spread = (throwIndex - 1) * 1.75;
		Vec3 targetPosition = this.spellAim.add(right.scale(spread));
		Vec3 origin = getFlaskOrigin(throwIndex);
		WinterFlaskSpell.Variant variant = throwIndex == 1 ? WinterFlaskSpell.Variant.VIOLET : WinterFlaskSpell.Variant.CYAN;
		this.activeFlasks.add(WinterFlaskSpell.throwFlask(world, this, origin, targetPosition, variant));
		world.broadcastEntityEvent(this, WINTER_FLASK_THROW_STATUS);
		world.playSound(
				null,
				origin.x,
				origin.y,
				origin.z,
				SoundEvents.WITCH_THROW,
				SoundSource.HOSTILE,
				0.72F,
				variant == WinterFlaskSpell.Variant.CYAN ? 1.28F : 0.92F
		);
	}

	/**
	 * Uses the live target's position as the threat, or the last aim point if the target is gone.
	 */
	private void tickWinterStep(ServerLevel world, LivingEntity target) {
		if (this.spellTick != WINTER_STEP_RELEASE_TICK || this.spellReleased) {
			return;
		}

		this.spellReleased = true;
		Vec3 threatPosition = target != null && target.isAlive() ? target.position() : this.spellAim;
		WinterStepSpell.cast(world, this, threatPosition);
		world.broadcastEntityEvent(this, WINTER_STEP_RELEASE_STATUS);
	}

	/**
	 * The returned mirrors are kept as a lasting effect, which blocks further casts until
	 * finished.
	 */
	private void tickFrostMirrors(ServerLevel world, LivingEntity target) {
		if (this.spellTick != FROST_MIRRORS_RELEASE_TICK || this.spellReleased || target == null || !target.isAlive()) {
			return;
		}

		this.spellReleased = true;
		this.activeFrostMirrors = FrostMirrorSpell.cast(world, this, target);
		world.broadcastEntityEvent(this, FROST_MIRRORS_RELEASE_STATUS);
	}

	/**
	 * Because the flag is set only here, a ritual cancelled before tick 20 stays available, and
	 * chooseSpell picks it first again.
	 */
	private void tickWhiteHeartRitual(ServerLevel world) {
		if (this.spellTick != WHITE_HEART_RITUAL_RELEASE_TICK || this.spellReleased) {
			return;
		}

		this.spellReleased = true;
		// O ritual é marcado como usado no momento da liberação.
		this.whiteHeartRitualUsed = true;
		this.activeWhiteHeartRitual = WhiteHeartRitualSpell.cast(world, this);
		world.broadcastEntityEvent(this, WHITE_HEART_RITUAL_RELEASE_STATUS);
	}

	/**
	 * Aims at the target's eyes plus two ticks of its current motion. The bolt spawns at the frost
	 * focus point, and FROST_BOLT_DIVERGENCE adds random spread.
	 */
	private void fireFrostBolt(ServerLevel world, LivingEntity target) {
		Vec3 origin = this.getFrostFocusPosition();
		Vec3 predictedTarget = target.getEyePosition().add(target.getDeltaMovement().scale(2.0));
		Vec3 direction = predictedTarget.subtract(origin);
		SnowWitchFrostBoltEntity projectile = new SnowWitchFrostBoltEntity(this, world);
		projectile.setPos(origin);
		projectile.shoot(direction.x, direction.y, direction.z, FROST_BOLT_SPEED, FROST_BOLT_DIVERGENCE);
		world.addFreshEntity(projectile);
		world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.SNOW_GOLEM_SHOOT, SoundSource.HOSTILE, 1.0F, 0.82F + this.random.nextFloat() * 0.10F);
	}

	/**
	 * Runs on even ticks only. Spread grows with charge, which is spellTick divided by the release
	 * tick and capped at 1; for a seam at tick 7 of 14 that gives 0.5, so spread is 0.18. Math.max
	 * keeps a zero release tick out of the division.
	 */
	private void spawnSpellChargeParticles(ServerLevel world) {
		if (this.spellTick % 2 != 0) {
			return;
		}

		Vec3 focus = this.getFrostFocusPosition();
		float charge = Mth.clamp((float) this.spellTick / Math.max(1, this.activeSpell.releaseTick()), 0.0F, 1.0F);
		int count = this.activeSpell == SpellType.WHITE_HEART_RITUAL ? 5 : this.activeSpell == SpellType.WINTER_FLASKS ? 2 : 3;
		// Flasks alternate witch and snowflake particles in 4-tick blocks, and the ritual
		// alternates end rod and snowflake in 3-tick blocks.
		world.sendParticles(
				this.activeSpell == SpellType.WINTER_FLASKS && ((this.spellTick / 4) % 2 == 1)
						? ParticleTypes.WITCH
						: this.activeSpell == SpellType.WHITE_HEART_RITUAL && ((this.spellTick / 3) % 2 == 0)
						? ParticleTypes.END_ROD
						: ParticleTypes.SNOWFLAKE,
				focus.x,
				focus.y,
				focus.z,
				count,
				0.10 + charge * 0.16,
				0.10 + charge * 0.16,
				0.10 + charge * 0.16,
				0.015
		);
		if (this.spellTick % 4 == 0) {
			world.sendParticles(
					ParticleTypes.END_ROD,
					focus.x,
					focus.y,
					focus.z,
					1,
					0.06,
					0.06,
					0.06,
					0.005
			);
		}
	}

	/**
	 * Advances each lasting effect once per server step and drops it once finished. These effects
	 * keep ticking after their cast ends and after the combat goal stops. Flasks are walked
	 * backward so remove(index) does not skip the next element.
	 */
	private void tickPersistentEffects() {
		if (this.activeSeam != null) {
			this.activeSeam.tick();
			if (this.activeSeam.finished()) {
				this.activeSeam = null;
			}
		}

		for (int index = this.activeFlasks.size() - 1; index >= 0; index--) {
			WinterFlaskSpell.ActiveFlask flask = this.activeFlasks.get(index);
			flask.tick();
			if (flask.finished()) {
				this.activeFlasks.remove(index);
			}
		}
		if (this.activeFrostMirrors != null) {
			this.activeFrostMirrors.tick();
			if (this.activeFrostMirrors.finished()) {
				this.activeFrostMirrors = null;
			}
		}
		if (this.activeWhiteHeartRitual != null) {
			this.activeWhiteHeartRitual.tick();
			if (this.activeWhiteHeartRitual.finished()) {
				this.activeWhiteHeartRitual = null;
			}
		}
	}

	/**
	 * A point at 74% of body height, 0.52 blocks in front of the witch.
	 */
	private Vec3 getFrostFocusPosition() {
		return new Vec3(this.getX(), this.getY(0.74), this.getZ()).add(this.horizontalFacing().scale(0.52));
	}

	/**
	 * Even indices come from one side and odd from the other, so throws 0 and 2 share a hand and
	 * throw 1 uses the other.
	 */
	private Vec3 getFlaskOrigin(int throwIndex) {
		Vec3 forward = this.horizontalFacing();
		Vec3 right = new Vec3(-forward.z, 0.0, forward.x);
		double side = throwIndex % 2 == 0 ? -0.36 : 0.36;
		return new Vec3(this.getX(), this.getY(0.68), this.getZ())
				.add(forward.scale(0.28))
				.add(right.scale(side));
	}

	/**
	 * Straight-line extrapolation of the current velocity; a motion of (0.2, 0, 0) over 2 ticks
	 * places the aim 0.4 blocks ahead.
	 */
	private Vec3 predictedGroundTarget(LivingEntity target, double predictionTicks) {
		return target.position().add(target.getDeltaMovement().scale(predictionTicks));
	}

	/**
	 * Drops the vertical part and normalizes. When looking almost straight up or down it falls
	 * back to +Z, so callers never normalize a zero vector.
	 */
	private Vec3 horizontalFacing() {
		Vec3 forward = this.getViewVector(1.0F).multiply(1.0, 0.0, 1.0);
		return forward.lengthSqr() < 1.0E-6 ? new Vec3(0.0, 0.0, 1.0) : forward.normalize();
	}

	/**
	 * The cancel id is broadcast on completion too, because it is the only event that clears the
	 * client animation. The global delay is 12 ticks after a completed cast (8 in WHITE_HEART) and
	 * 8 after a cancel. Only completed casts become lastCompletedSpell. Lasting effects are left
	 * running.
	 */
	private void finishSpell(boolean completed) {
		if (this.activeSpell == SpellType.NONE) {
			return;
		}

		SpellType finishedSpell = this.activeSpell;
		if (this.level() instanceof ServerLevel world) {
			world.broadcastEntityEvent(this, SPELL_CANCEL_STATUS);
		}

		this.activeSpell = SpellType.NONE;
		this.spellTick = -1;
		this.spellReleased = false;
		this.flaskThrows = 0;
		this.globalSpellCooldown = completed ? (this.getBossPhase() == BossPhase.WHITE_HEART ? 8 : 12) : 8;
		if (completed) {
			this.lastCompletedSpell = finishedSpell;
		}
		this.applyPersonalCooldown(finishedSpell, completed);
	}

	/**
	 * A cancelled spell gets a short fixed retry delay. A completed one gets a random range, for
	 * example 50 to 70 ticks for a frost bolt. The ritual gets none, since whiteHeartRitualUsed
	 * already limits it.
	 */
	private void applyPersonalCooldown(SpellType spell, boolean completed) {
		if (!completed) {
			switch (spell) {
				case FROST_BOLT -> this.frostCastCooldown = 10;
				case GLACIAL_SEAM -> this.glacialSeamCooldown = 18;
				case WINTER_REPULSE -> this.winterRepulseCooldown = 14;
				case WINTER_FLASKS -> this.winterFlasksCooldown = 24;
				case WINTER_STEP -> this.winterStepCooldown = 16;
				case FROST_MIRRORS -> this.frostMirrorsCooldown = 30;
				case WHITE_HEART_RITUAL, NONE -> {
				}
			}
			return;
		}

		switch (spell) {
			case FROST_BOLT -> this.frostCastCooldown = 50 + this.random.nextInt(21);
			case GLACIAL_SEAM -> this.glacialSeamCooldown = 120 + this.random.nextInt(41);
			case WINTER_REPULSE -> this.winterRepulseCooldown = 70 + this.random.nextInt(21);
			case WINTER_FLASKS -> this.winterFlasksCooldown = 180 + this.random.nextInt(41);
			case WINTER_STEP -> this.winterStepCooldown = 100 + this.random.nextInt(31);
			case FROST_MIRRORS -> this.frostMirrorsCooldown = 220 + this.random.nextInt(41);
			case WHITE_HEART_RITUAL, NONE -> {
			}
		}
	}

	/**
	 * Drops cast state and lasting-effect references without broadcasting anything or touching
	 * cooldowns.
	 */
	private void resetServerSpellState() {
		this.activeSpell = SpellType.NONE;
		this.spellTick = -1;
		this.spellReleased = false;
		this.flaskThrows = 0;
		this.activeSeam = null;
		this.activeFlasks.clear();
		this.activeFrostMirrors = null;
		this.activeWhiteHeartRitual = null;
	}

	private void clearClientSpell() {
		this.clientSpellType = SpellType.NONE;
		this.clientSpellTicks = 0;
		this.clientReleaseTicks = 0;
		this.clientFlaskThrowIndex = 0;
	}

	/**
	 * Walks to a point 5 blocks straight away from the target on the horizontal plane. If both
	 * stand at the same spot there is no direction, so it only stops.
	 */
	private void retreatFrom(LivingEntity target) {
		Vec3 away = this.position().subtract(target.position()).multiply(1.0, 0.0, 1.0);
		if (away.lengthSqr() < 1.0E-6) {
			this.getNavigation().stop();
			return;
		}

		Vec3 destination = this.position().add(away.normalize().scale(5.0));
		this.getNavigation().moveTo(destination.x, destination.y, destination.z, 1.16);
	}

	/**
	 * A missing key reads as 0, which means ready.
	 */
	private static int cooldownFromNbt(ValueInput nbt, String key, int maximum) {
		return Mth.clamp(nbt.getIntOr(key, 0), 0, maximum);
	}

	/**
	 * Counts down by one and never goes below zero.
	 */
	private static int decrement(int value) {
		return value > 0 ? value - 1 : 0;
	}

	/**
	 * Both lists are checked only before release, in tickActiveSpell.
	 */
	private static boolean requiresVisibleTarget(SpellType spell) {
		return switch (spell) {
			case FROST_BOLT, GLACIAL_SEAM, WINTER_REPULSE, FROST_MIRRORS -> true;
			case WINTER_FLASKS, WINTER_STEP, WHITE_HEART_RITUAL, NONE -> false;
		};
	}

	private static boolean requiresLivingTarget(SpellType spell) {
		return switch (spell) {
			case FROST_BOLT, GLACIAL_SEAM, WINTER_REPULSE, FROST_MIRRORS -> true;
			case WINTER_FLASKS, WINTER_STEP, WHITE_HEART_RITUAL, NONE -> false;
		};
	}

	/**
	 * Inverse of SpellType.startStatus. Any other id gives NONE.
	 */
	private static SpellType spellForStartStatus(byte status) {
		if (status == FROST_CAST_START_STATUS) {
			return SpellType.FROST_BOLT;
		}
		if (status == GLACIAL_SEAM_START_STATUS) {
			return SpellType.GLACIAL_SEAM;
		}
		if (status == WINTER_REPULSE_START_STATUS) {
			return SpellType.WINTER_REPULSE;
		}
		if (status == WINTER_FLASKS_START_STATUS) {
			return SpellType.WINTER_FLASKS;
		}
		if (status == WINTER_STEP_START_STATUS) {
			return SpellType.WINTER_STEP;
		}
		if (status == FROST_MIRRORS_START_STATUS) {
			return SpellType.FROST_MIRRORS;
		}
		return status == WHITE_HEART_RITUAL_START_STATUS ? SpellType.WHITE_HEART_RITUAL : SpellType.NONE;
	}

	private static SoundEvent prepareSound(SpellType spell) {
		return switch (spell) {
			case FROST_BOLT, GLACIAL_SEAM, WINTER_REPULSE, WINTER_STEP, FROST_MIRRORS -> SoundEvents.EVOKER_PREPARE_SUMMON;
			case WINTER_FLASKS -> SoundEvents.WITCH_CELEBRATE;
			case WHITE_HEART_RITUAL -> SoundEvents.BEACON_POWER_SELECT;
			case NONE -> SoundEvents.EVOKER_PREPARE_SUMMON;
		};
	}

	private static float preparePitch(SpellType spell) {
		return switch (spell) {
			case FROST_BOLT -> 1.36F;
			case GLACIAL_SEAM -> 0.94F;
			case WINTER_REPULSE -> 1.12F;
			case WINTER_FLASKS -> 1.22F;
			case WINTER_STEP -> 1.52F;
			case FROST_MIRRORS -> 1.08F;
			case WHITE_HEART_RITUAL -> 0.72F;
			case NONE -> 1.0F;
		};
	}

	/**
	 * Ties each spell to its duration, release tick and client start id. NONE carries zeros, and
	 * callers guard against dividing by its duration.
	 */
	public enum SpellType {
		NONE(0, 0, (byte) 0),
		FROST_BOLT(FROST_CAST_DURATION_TICKS, FROST_CAST_RELEASE_TICK, FROST_CAST_START_STATUS),
		GLACIAL_SEAM(GLACIAL_SEAM_DURATION_TICKS, GLACIAL_SEAM_RELEASE_TICK, GLACIAL_SEAM_START_STATUS),
		WINTER_REPULSE(WINTER_REPULSE_DURATION_TICKS, WINTER_REPULSE_RELEASE_TICK, WINTER_REPULSE_START_STATUS),
		WINTER_FLASKS(WINTER_FLASKS_DURATION_TICKS, WINTER_FLASK_RELEASE_TICKS[0], WINTER_FLASKS_START_STATUS),
		WINTER_STEP(WINTER_STEP_DURATION_TICKS, WINTER_STEP_RELEASE_TICK, WINTER_STEP_START_STATUS),
		FROST_MIRRORS(FROST_MIRRORS_DURATION_TICKS, FROST_MIRRORS_RELEASE_TICK, FROST_MIRRORS_START_STATUS),
		WHITE_HEART_RITUAL(WHITE_HEART_RITUAL_DURATION_TICKS, WHITE_HEART_RITUAL_RELEASE_TICK, WHITE_HEART_RITUAL_START_STATUS);

		private final int durationTicks;
		private final int releaseTick;
		private final byte startStatus;

		SpellType(int durationTicks, int releaseTick, byte startStatus) {
			this.durationTicks = durationTicks;
			this.releaseTick = releaseTick;
			this.startStatus = startStatus;
		}

		public int durationTicks() {
			return this.durationTicks;
		}

		public int releaseTick() {
			return this.releaseTick;
		}

		private byte startStatus() {
			return this.startStatus;
		}
	}

	/**
	 * Ordered from full health down, as getBossPhase selects them.
	 */
	public enum BossPhase {
		FROSTBOUND,
		MIRRORED,
		WHITE_HEART
	}

	/**
	 * Runs all casting and spacing. While a spell or lasting effect is active it cannot be
	 * interrupted and keeps running even without a target.
	 */
	private static final class SnowWitchCombatGoal extends Goal {
		private final SnowWitchEntity witch;

		private SnowWitchCombatGoal(SnowWitchEntity witch) {
			this.witch = witch;
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			LivingEntity target = this.witch.getTarget();
			return target != null && target.isAlive();
		}

		/**
		 * Precedence groups this as locked OR (target present AND alive).
		 */
		@Override
		public boolean canContinueToUse() {
			LivingEntity target = this.witch.getTarget();
			return this.witch.isSpellLocked() || target != null && target.isAlive();
		}

		@Override
		public boolean isInterruptable() {
			return !this.witch.isSpellLocked();
		}

		/**
		 * Without this the goal would tick only every other server tick, and spellTick would no
		 * longer match the tick constants.
		 */
		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		/**
		 * Cancels an in-progress cast. Lasting effects are unaffected and keep ticking from
		 * customServerAiStep.
		 */
		@Override
		public void stop() {
			this.witch.getNavigation().stop();
			if (this.witch.activeSpell != SpellType.NONE) {
				this.witch.finishSpell(false);
			}
		}

		/**
		 * Order matters: an active cast is advanced first, then a lock only holds position and
		 * faces the target, and only then is a new spell chosen.
		 */
		@Override
		public void tick() {
			LivingEntity target = this.witch.getTarget();
			if (this.witch.activeSpell != SpellType.NONE) {
				this.witch.tickActiveSpell(target);
				return;
			}
			if (this.witch.isSpellLocked()) {
				this.witch.getNavigation().stop();
				if (target != null && target.isAlive()) {
					MobAttackFacing.turnToward(this.witch, target, 22.0F, 22.0F);
				}
				return;
			}
			if (target == null || !target.isAlive()) {
				return;
			}
			MobAttackFacing.turnToward(this.witch, target, 28.0F, 28.0F);

			SpellType chosenSpell = this.witch.chooseSpell(target);
			if (chosenSpell != SpellType.NONE) {
				this.witch.startSpell(chosenSpell, target);
				return;
			}

			// With no spell to cast, it closes in when the target is hidden or beyond 20 blocks,
			// backs off inside 6.5 blocks, and holds still in between; a visible target at 5
			// blocks causes a retreat.
			double distanceSquared = this.witch.distanceToSqr(target);
			if (!this.witch.getSensing().hasLineOfSight(target) || distanceSquared > MAX_COMBAT_RANGE_SQUARED) {
				this.witch.getNavigation().moveTo(target, 1.04);
			} else if (distanceSquared < RETREAT_RANGE_SQUARED) {
				this.witch.retreatFrom(target);
			} else {
				this.witch.getNavigation().stop();
			}
		}
	}
}
