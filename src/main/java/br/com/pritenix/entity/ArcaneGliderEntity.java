/*
 * A rideable, gravity-free flying mount that a player steers and casts three glider spells from.
 * Each server tick takes the latest pilot input stored by acceptPilotInput and picks one of three
 * velocity models: a straight comet dash, view-following free flight, or momentum-based gliding.
 * It then moves, resolves comet hits and hard collisions, and advances the cast timer. Cast state,
 * bank, selected spell, cooldown, free flight and lock target are kept in synched entity data,
 * while the client side only interpolates position, smooths the bank and animates the wing fold. A
 * cast begins in requestCast, which spends mana and resets the cast tick that handleCastActions
 * uses to time each release.
 */
package br.com.pritenix.entity;

import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.GliderSpellManager;
import br.com.pritenix.magic.MagicDamageHelper;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.RuptureConstellationTracker;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillModifierService;
import br.com.pritenix.skill.SpellMasteryTracker;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class ArcaneGliderEntity extends Entity {
	/**
	 * Target horizontal speeds in blocks per tick. Cruise applies when airborne with no forward or
	 * back input; MAX_SPEED applies while forward is held and also caps free-flight velocity.
	 */
	public static final double CRUISE_SPEED = 0.6;
	public static final double MAX_SPEED = 0.9;
	/**
	 * A jump lift costs this much mana and can repeat at most once per LIFT_INTERVAL_TICKS.
	 */
	public static final double LIFT_MANA_COST = 8.0;
	public static final int LIFT_INTERVAL_TICKS = 20;
	/**
	 * The direct hit goes to the nearest contacted target, and splash hits everything else within
	 * the impact radius. The mastered trail reuses the direct value at 40%, which is 3.2 damage.
	 */
	public static final float COMET_DIRECT_DAMAGE = 8.0F;
	public static final float COMET_SPLASH_DAMAGE = 4.0F;
	public static final double COMET_IMPACT_RADIUS = 2.5;
	public static final double COMET_TRAIL_RADIUS = 1.25;

	/**
	 * The dash moves 1.12 blocks per tick and stops once the summed per-tick movement reaches 10.
	 * That is nine ticks (9 × 1.12 = 10.08), which matches the nine-tick window of cast ticks 7 to
	 * 15 in isCometDriving.
	 */
	private static final double COMET_SPEED = 1.12;
	private static final double COMET_MAX_DISTANCE = 10.0;
	// The ordinary glider turns by momentum and rolls into each turn instead of
	// rotating instantly.
	private static final float MIN_TURN_RATE_DEGREES = 3.2F;
	private static final float MAX_TURN_RATE_DEGREES = 5.4F;
	/**
	 * Lerp fractions applied once per tick to turnVelocity: one while input is held, one after
	 * release, and a faster one when the input opposes the current turn.
	 */
	private static final float TURN_INPUT_RESPONSE = 0.42F;
	private static final float TURN_RELEASE_RESPONSE = 0.62F;
	private static final float TURN_REVERSAL_RESPONSE = 0.60F;
	private static final float MAX_TURN_BANK_DEGREES = 28.0F;
	private static final float TURN_BANK_RESPONSE = 0.34F;
	/**
	 * At full sideways input the target speed is multiplied by this value, so 0.9 becomes 0.828.
	 * Half input multiplies by 0.96.
	 */
	private static final double HARD_TURN_SPEED_RETENTION = 0.92;
	private static final double FREE_FLIGHT_BASE_RESPONSE = 0.32;
	private static final double FREE_FLIGHT_STRAFE_RESPONSE = 0.46;
	private static final double FREE_FLIGHT_STRAFE_REVERSAL_RESPONSE = 0.58;
	/**
	 * Movement input older than this many ticks is zeroed, but view yaw and pitch are kept.
	 */
	private static final int INPUT_TIMEOUT_TICKS = 10;
	/**
	 * The support probe reaches 0.12 below the base and is inset 0.1 on each horizontal side, so
	 * blocks merely touching the glider's sides do not count as support.
	 */
	private static final double SUPPORT_PROBE_DEPTH = 0.12;
	private static final double SUPPORT_PROBE_INSET = 0.1;
	// Vertical offset of the model above the entity position; the passenger
	// anchor is raised by the same amount.
	private static final double MODEL_RENDER_Y_OFFSET = 0.18;
	/**
	 * Rider attachment point in model space before the roll, pitch and yaw rotation in
	 * getPassengerRidingPosition.
	 */
	private static final Vec3 MODEL_PASSENGER_ANCHOR = new Vec3(0.0, 0.16, 0.04);
	/**
	 * Fraction of the remaining gap to the synched bank that the client closes each tick.
	 */
	private static final float CLIENT_BANK_SMOOTHING = 0.45F;
	/**
	 * Wings move at most 2.75 degrees per tick, so a full fold or unfold from 0 to 66 takes 24
	 * ticks.
	 */
	private static final float FOLDED_WING_DEGREES = 66.0F;
	private static final float CLIENT_WING_FOLD_STEP = 2.75F;
	// Mana drained every tick while free flight is active.
	private static final double FREE_FLIGHT_MANA_COST_PER_TICK = 0.05;
	/**
	 * Lock-on reaches 48 blocks. A minimum dot of 0.5 accepts targets within 60 degrees of the
	 * pilot's view direction.
	 */
	private static final double LOCK_RANGE = 48.0;
	private static final double LOCK_MINIMUM_DOT = 0.5;

	/**
	 * Wobble ticks, side and strength record hit shake and are synched to clients. Strength also
	 * decides when accumulated damage breaks the glider.
	 */
	private static final EntityDataAccessor<Integer> DAMAGE_WOBBLE_TICKS =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> DAMAGE_WOBBLE_SIDE =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Float> DAMAGE_WOBBLE_STRENGTH =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Spell indices are as produced by GliderSpell.index(). A CAST_SPELL of -1 means no active
	 * cast, and CAST_TICK counts ticks since the cast began.
	 */
	private static final EntityDataAccessor<Integer> SELECTED_SPELL =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> CAST_SPELL =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Integer> CAST_TICK =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	/**
	 * Decremented once per server tick. requestCast checks ManaManager's cooldown, not this value.
	 */
	private static final EntityDataAccessor<Integer> COOLDOWN_TICKS =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);
	/**
	 * Roll in degrees. Its sign is opposite to the turn rate in glide mode and to the sideways
	 * input in free flight.
	 */
	private static final EntityDataAccessor<Float> BANK =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Boolean> FREE_FLIGHT =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Network entity id of the locked target, or -1 when there is no lock.
	 */
	private static final EntityDataAccessor<Integer> LOCK_TARGET_ID =
			SynchedEntityData.defineId(ArcaneGliderEntity.class, EntityDataSerializers.INT);

	/**
	 * Latest pilot input, held only on the server and read by the velocity and cast methods on
	 * later ticks.
	 */
	private float inputForward;
	private float inputSideways;
	private float inputViewYaw;
	private float inputViewPitch;
	private boolean inputJump;
	/**
	 * Starts stale: at tickCount 0 the difference is 11, which is more than 10, so input is
	 * treated as expired until the first packet arrives.
	 */
	private int lastInputAge = -INPUT_TIMEOUT_TICKS - 1;
	/**
	 * Starts so that a lift is allowed right away: at tick 0 the difference is 20, which meets the
	 * interval of 20.
	 */
	private int lastLiftAge = -LIFT_INTERVAL_TICKS;
	/**
	 * Horizontal speed used by glide mode. Free flight and the unpiloted decay also update it, so
	 * it carries across modes and riders.
	 */
	private double flightSpeed;
	private float turnVelocity;
	/**
	 * Unit vector fixed at cast tick 7 and used as the dash velocity direction.
	 */
	private Vec3 cometDirection = Vec3.ZERO;
	private double cometDistance;
	/**
	 * Once set, contact damage stops and isCometDriving turns false while the cast itself keeps
	 * running until its duration ends.
	 */
	private boolean cometCancelled;
	/** Number of targets struck directly during the current Comet Drive. */
	private int cometImpactCount;
	/**
	 * Cast handle from SpellMasteryTracker.beginCast. It is handed to the blade, the fragments and
	 * every comet damage call.
	 */
	private UUID activeCastId;
	/** Targets already struck directly by the current Comet Drive. */
	private final Set<UUID> cometDirectTargets = new HashSet<>();
	/** Targets already punished by the mastered comet trail on this cast. */
	private final Set<UUID> cometTrailTargets = new HashSet<>();
	// Client-side smoothing of position and rotation updates.
	private final InterpolationHandler interpolation = new InterpolationHandler(this, 3);
	/**
	 * Client-only render state. The previous and current pairs allow per-frame interpolation, and
	 * the flags make the first client tick snap to the target instead of easing in from zero.
	 */
	private float previousRenderBank;
	private float renderBank;
	private boolean renderBankInitialized;
	private float previousRenderWingFold;
	private float renderWingFold;
	private boolean renderWingFoldInitialized;

	public ArcaneGliderEntity(EntityType<? extends ArcaneGliderEntity> type, Level world) {
		super(type, world);
		// Gravity is off, so every vertical change comes from the velocity methods below.
		this.setNoGravity(true);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DAMAGE_WOBBLE_TICKS, 0);
		// Side starts at 1, so the first hit flips it to -1.
		builder.define(DAMAGE_WOBBLE_SIDE, 1);
		builder.define(DAMAGE_WOBBLE_STRENGTH, 0.0F);
		builder.define(SELECTED_SPELL, GliderSpell.SLIPSTREAM_BLADE.index());
		builder.define(CAST_SPELL, -1);
		builder.define(CAST_TICK, 0);
		builder.define(COOLDOWN_TICKS, 0);
		builder.define(BANK, 0.0F);
		builder.define(FREE_FLIGHT, false);
		builder.define(LOCK_TARGET_ID, -1);
	}

	@Override
	public void tick() {
		// Wobble decays on both sides. After that the client only interpolates and animates, and
		// all physics and spell logic run on the server.
		super.tick();
		this.tickDamageWobble();
		if (this.level().isClientSide()) {
			this.updateClientInterpolation();
			this.updateClientBank();
			this.updateClientWingFold();
			return;
		}

		// The cooldown tick is decremented before pilot handling, so a cast requested this tick
		// starts from its full value.
		if (this.getCooldownTicks() > 0) {
			this.entityData.set(COOLDOWN_TICKS, this.getCooldownTicks() - 1);
		}
		ServerLevel world = (ServerLevel) this.level();
		// Only a ServerPlayer counts as pilot. Any other living rider takes the unpiloted branch.
		ServerPlayer pilot = this.getControllingPassenger() instanceof ServerPlayer player ? player : null;
		if (pilot != null) {
			// Keeps the rider's accumulated fall distance at zero while aboard, so a drop ridden
			// down does not turn into fall damage.
			pilot.fallDistance = 0.0;
			// Order matters here. Stale input is cleared and the lock is validated before cast
			// actions read them, and free-flight upkeep may switch the mode off before velocity
			// picks a model.
			this.expireStaleInput();
			this.validateLockTarget(pilot);
			this.maintainFreeFlight(pilot);
			this.handleCastActions(world, pilot);
			this.updatePilotedVelocity(world, pilot);
		} else {
			this.clearPilotModes();
			this.cancelCastWithoutPilot();
			this.updateUnpilotedVelocity();
		}
		// Capture the pre-collision intent. Vanilla Entity.move damps motion after
		// a collision, so measuring after the call would silently miss most impacts.
		Vec3 impactVelocity = this.getDeltaMovement();
		this.move(MoverType.SELF, impactVelocity);
		if (pilot != null) {
			if (this.isCometDriving()) {
				// Distance adds the intended step length, not the actual displacement, so a
				// blocked tick still uses up range.
				this.cometDistance += impactVelocity.length();
				this.applyCometTrail(world, pilot);
				this.handleCometContact(world, pilot);
				if (this.cometDistance >= COMET_MAX_DISTANCE) {
					this.cancelCometDrive(false);
				}
			}
			// Collision is checked after comet contact, so a target in reach is hit before a wall
			// bump cancels the drive. advanceCast runs last, so actions always see the tick set on
			// the previous tick.
			this.handleHardCollision(impactVelocity);
			this.advanceCast();
		}
	}

	private void updateClientInterpolation() {
		this.interpolation.interpolate();
	}

	private void updateClientBank() {
		float targetBank = this.getBank();
		if (!this.renderBankInitialized) {
			this.previousRenderBank = targetBank;
			this.renderBank = targetBank;
			this.renderBankInitialized = true;
			return;
		}
		// Smooth the authoritative bank once per client tick. The passenger anchor
		// and model renderer both read this single value, so the rider remains
		// glued to the wings while the glider rolls through the turn.
		this.previousRenderBank = this.renderBank;
		// For example, going from 0 toward a target of 20, the bank becomes 9 and then 13.95 on
		// the following tick.
		this.renderBank = Mth.lerp(CLIENT_BANK_SMOOTHING, this.renderBank, targetBank);
	}

	private void updateClientWingFold() {
		// Wings open while ridden and fold when empty, moving a limited step per tick.
		float targetFold = this.isVehicle() ? 0.0F : FOLDED_WING_DEGREES;
		if (!this.renderWingFoldInitialized) {
			this.previousRenderWingFold = targetFold;
			this.renderWingFold = targetFold;
			this.renderWingFoldInitialized = true;
			return;
		}
		this.previousRenderWingFold = this.renderWingFold;
		// The clamp limits each step. With the wings open at 0 and the glider emptied, the fold
		// goes 2.75, then 5.5, and so on up to 66.
		this.renderWingFold += Mth.clamp(targetFold - this.renderWingFold, -CLIENT_WING_FOLD_STEP, CLIENT_WING_FOLD_STEP);
	}

	/** Client interpolation handler. */
	public InterpolationHandler getInterpolation() { return this.interpolation; }

	/** Interpolation target position and rotation. */
	public double lerpTargetX() { return this.interpolation.position().x; }
	public double lerpTargetY() { return this.interpolation.position().y; }
	public double lerpTargetZ() { return this.interpolation.position().z; }
	public float lerpTargetXRot() { return this.interpolation.xRot(); }
	public float lerpTargetYRot() { return this.interpolation.yRot(); }

	/**
	 * Both wobble values drop by one per tick, and strength never goes below zero.
	 */
	private void tickDamageWobble() {
		if (this.getDamageWobbleTicks() > 0) this.setDamageWobbleTicks(this.getDamageWobbleTicks() - 1);
		if (this.getDamageWobbleStrength() > 0.0F) {
			this.setDamageWobbleStrength(Math.max(0.0F, this.getDamageWobbleStrength() - 1.0F));
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (this.isRemoved()) return true;
		if (this.isInvulnerableToBase(source)) return false;
		Player attackingPlayer = source.getEntity() instanceof Player player ? player : null;
		boolean creativeAttacker = attackingPlayer != null && attackingPlayer.getAbilities().instabuild;
		if (attackingPlayer != null && attackingPlayer.isSecondaryUseActive() && !creativeAttacker && !this.isVehicle()) {
			this.killAndDropSelf(level, source);
			return true;
		}
		// Each hit reverses the shake side.
		this.setDamageWobbleSide(-this.getDamageWobbleSide());
		this.setDamageWobbleTicks(10);
		this.setDamageWobbleStrength(this.getDamageWobbleStrength() + amount * 10.0F);
		this.markHurt();
		this.gameEvent(GameEvent.ENTITY_DAMAGE, source.getEntity());
		if (creativeAttacker) this.discard();
		else if (this.getDamageWobbleStrength() > 40.0F) this.killAndDropSelf(level, source);
		return true;
	}

	@Override
	public boolean hurtClient(DamageSource source) {
		return !this.isRemoved();
	}

	private void expireStaleInput() {
		// Only movement and jump are cleared. The last view angles stay, so free flight and aiming
		// keep the last known direction.
		if (this.tickCount - this.lastInputAge > INPUT_TIMEOUT_TICKS) {
			this.inputForward = 0.0F;
			this.inputSideways = 0.0F;
			this.inputJump = false;
		}
	}

	private void maintainFreeFlight(ServerPlayer pilot) {
		// The upkeep is spent every tick. When tryConsume fails, free flight switches off for good
		// and the pilot must toggle it on again.
		if (this.isFreeFlight() && !ManaManager.get(pilot).tryConsume(FREE_FLIGHT_MANA_COST_PER_TICK)) {
			this.entityData.set(FREE_FLIGHT, false);
			pilot.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.free_flight.no_mana"));
		}
	}

	private void clearPilotModes() {
		// Without a pilot, turning stops and free flight and lock-on are dropped.
		this.turnVelocity = 0.0F;
		if (this.isFreeFlight()) this.entityData.set(FREE_FLIGHT, false);
		if (this.getLockTargetId() >= 0) this.entityData.set(LOCK_TARGET_ID, -1);
	}

	private void updatePilotedVelocity(ServerLevel world, ServerPlayer pilot) {
		// Support is measured before the move, from last tick's resting position.
		boolean supported = this.isSupportedBySurface();
		if (this.isCometDriving()) {
			this.turnVelocity = 0.0F;
			// The dash ignores all input: velocity is constant along the locked direction and the
			// bank relaxes toward level by 35% per tick.
			this.setDeltaMovement(this.cometDirection.scale(COMET_SPEED));
			this.entityData.set(BANK, Mth.lerp(0.35F, this.getBank(), 0.0F));
		} else if (this.isFreeFlight()) {
			this.updateFreeFlightVelocity();
		} else {
			float turn = Mth.clamp(this.inputSideways, -1.0F, 1.0F);
			this.updateTurnResponse(turn);
			// Glide pitch follows the view at about a third of its value, capped at ±18°. A view
			// pitch of 60 gives 19.2, which is clamped to 18.
			this.setXRot(Mth.clamp(this.inputViewPitch * 0.32F, -18.0F, 18.0F));

			double targetSpeed;
			// Forward targets MAX_SPEED and back targets 0.12. With no input, the glider cruises
			// in the air and stops when resting on a surface.
			if (this.inputForward > 0.1F) targetSpeed = MAX_SPEED;
			else if (this.inputForward < -0.1F) targetSpeed = 0.12;
			else targetSpeed = supported ? 0.0 : CRUISE_SPEED;
			// A hard turn slightly lowers the target speed.
			targetSpeed *= Mth.lerp(Math.abs(turn), 1.0, HARD_TURN_SPEED_RETENTION);
			// Speed moves 7.5% of the way to the target each tick. From 0 toward 0.9, the first
			// tick gives 0.0675.
			this.flightSpeed = Mth.lerp(0.075, this.flightSpeed, targetSpeed);

			double vertical = this.getDeltaMovement().y;
			ManaState mana = ManaManager.get(pilot);
			// Mana is only spent when jump is held and the interval has passed, because the &&
			// short-circuits before tryConsume.
			if (this.inputJump && this.tickCount - this.lastLiftAge >= LIFT_INTERVAL_TICKS
					&& mana.tryConsume(LIFT_MANA_COST)) {
				// The lift raises vertical speed to at least 0.28 and never lowers an already
				// faster climb.
				vertical = Math.max(vertical, 0.28);
				this.lastLiftAge = this.tickCount;
				world.playSound(null, this.getX(), this.getY(), this.getZ(),
						net.minecraft.sounds.SoundEvents.RESPAWN_ANCHOR_CHARGE,
						net.minecraft.sounds.SoundSource.PLAYERS, 0.65F, 1.45F);
			} else if (!supported) {
				// Looking up while pressing forward climbs for a small mana drain;
				// holding back with a roughly level view holds altitude for mana;
				// otherwise the glider slowly sinks.
				double climbFactor = Mth.clamp((-this.inputViewPitch - 8.0F) / 42.0F, 0.0F, 1.0F);
				if (climbFactor > 0.0 && this.inputForward > 0.0F && mana.tryConsume(0.15)) {
					vertical = Mth.lerp(0.18, vertical, 0.055 + climbFactor * 0.065);
				} else if (this.inputForward < -0.1F
						&& Math.abs(this.inputViewPitch) < 18.0F && mana.tryConsume(0.10)) {
					vertical = Mth.lerp(0.22, vertical, 0.0);
				} else {
					// Sinking speeds up by 0.018 per tick down to a floor of -0.09.
					vertical = Math.max(-0.09, vertical - 0.018);
				}
			} else {
				// While supported, only downward motion is removed.
				vertical = Math.max(0.0, vertical);
			}

			double yawRadians = Math.toRadians(this.getYRot());
			// Minecraft yaw convention: at yaw 0 this is (0, 0, 1), and at yaw 90 it is (-1, 0,
			// 0).
			Vec3 direction = new Vec3(-Math.sin(yawRadians), 0.0, Math.cos(yawRadians));
			// Vertical speed is set on its own, apart from flightSpeed, so climbing does not
			// reduce forward speed.
			this.setDeltaMovement(direction.x * this.flightSpeed, vertical, direction.z * this.flightSpeed);
		}
	}

	/**
	 * Turns the glider with angular inertia. The available turn rate grows with
	 * flight speed, and the glider banks in proportion to its current turn rate.
	 */
	private void updateTurnResponse(float turn) {
		// At a flightSpeed of 0.45 the ratio is 0.5 and the rate is 4.3°/tick. From rest, full
		// input reaches 0.42 × 4.3 ≈ 1.81° on the first tick.
		float speedRatio = (float) Mth.clamp(this.flightSpeed / MAX_SPEED, 0.0, 1.0);
		float availableTurnRate = Mth.lerp(speedRatio, MIN_TURN_RATE_DEGREES, MAX_TURN_RATE_DEGREES);
		float targetTurnVelocity = turn * availableTurnRate;
		// Reversal means the target and the current rate have opposite signs. It then uses the
		// faster response so the swing across zero is quick.
		boolean reversing = targetTurnVelocity * this.turnVelocity < 0.0F;
		float response = reversing ? TURN_REVERSAL_RESPONSE
				: Math.abs(turn) > 0.01F ? TURN_INPUT_RESPONSE : TURN_RELEASE_RESPONSE;
		this.turnVelocity = Mth.lerp(response, this.turnVelocity, targetTurnVelocity);
		// Tiny residual rates snap to zero so the heading stops drifting after release.
		if (Math.abs(this.turnVelocity) < 0.01F) this.turnVelocity = 0.0F;
		this.setYRot(Mth.wrapDegrees(this.getYRot() + this.turnVelocity));

		// Bank into the turn in proportion to the current turn rate.
		float bankRatio = Mth.clamp(this.turnVelocity / availableTurnRate, -1.0F, 1.0F);
		this.entityData.set(BANK, Mth.lerp(TURN_BANK_RESPONSE, this.getBank(), -bankRatio * MAX_TURN_BANK_DEGREES));
	}

	private void updateFreeFlightVelocity() {
		this.turnVelocity = 0.0F;
		// In free flight the glider's orientation follows the pilot's view.
		this.setYRot(Mth.rotLerp((float) FREE_FLIGHT_BASE_RESPONSE, this.getYRot(), this.inputViewYaw));
		float targetPitch = Mth.clamp(this.inputViewPitch * 0.45F, -32.0F, 32.0F);
		this.setXRot(Mth.lerp((float) FREE_FLIGHT_BASE_RESPONSE, this.getXRot(), targetPitch));
		this.entityData.set(BANK, Mth.lerp(0.38F, this.getBank(), -this.inputSideways * 22.0F));

		double yawRadians = Math.toRadians(this.inputViewYaw);
		// Forward input follows the full view direction, including pitch.
		Vec3 forward = aimDirection(this.inputViewYaw, this.inputViewPitch);
		// Horizontal vector perpendicular to the view. It is (-1, 0, 0) at yaw 0 and is scaled by
		// the sideways input.
		Vec3 right = new Vec3(-Math.cos(yawRadians), 0.0, -Math.sin(yawRadians));
		Vec3 desiredDirection = forward.scale(this.inputForward).add(right.scale(this.inputSideways));
		if (this.inputJump) desiredDirection = desiredDirection.add(0.0, 1.0, 0.0);
		// Combined inputs longer than one are normalized. Forward plus full sideways has length
		// √2, so without this the target would be about 1.27 instead of 0.9.
		if (desiredDirection.lengthSqr() > 1.0) desiredDirection = desiredDirection.normalize();
		Vec3 targetVelocity = desiredDirection.scale(MAX_SPEED);
		double currentLateralSpeed = this.getDeltaMovement().dot(right);
		// The current velocity's component along the perpendicular is compared with the input
		// sign. Opposite signs beyond a small dead zone count as a reversal.
		boolean reversingStrafe = currentLateralSpeed * this.inputSideways < -0.02;
		double movementResponse = Math.abs(this.inputSideways) > 0.01F
				? reversingStrafe ? FREE_FLIGHT_STRAFE_REVERSAL_RESPONSE : FREE_FLIGHT_STRAFE_RESPONSE
				: FREE_FLIGHT_BASE_RESPONSE;
		// Strafing, and especially reversing a strafe, responds faster.
		Vec3 nextVelocity = this.getDeltaMovement().lerp(targetVelocity, movementResponse);
		this.setDeltaMovement(nextVelocity);
		// Keep the horizontal speed so normal cruise continues smoothly when
		// free flight ends.
		this.flightSpeed = nextVelocity.horizontalDistance();
	}

	private void cancelCastWithoutPilot() {
		// Cast state is reset the same way as at normal completion in advanceCast. Mana and
		// cooldown spent in requestCast are not returned.
		if (this.getCastingSpell() != null) {
			this.entityData.set(CAST_SPELL, -1);
			this.entityData.set(CAST_TICK, 0);
			this.activeCastId = null;
			this.cometDirection = Vec3.ZERO;
			this.cometCancelled = false;
			this.cometImpactCount = 0;
			this.cometDirectTargets.clear();
			this.cometTrailTargets.clear();
		}
	}

	private void updateUnpilotedVelocity() {
		boolean supported = this.isSupportedBySurface();
		// flightSpeed only decays here and does not drive this motion; it carries over as the
		// starting cruise speed for the next pilot.
		this.flightSpeed *= supported ? 0.72 : 0.985;
		this.entityData.set(BANK, Mth.lerp(0.18F, this.getBank(), 0.0F));
		Vec3 velocity = this.getDeltaMovement();
		// Unsupported, the glider falls 0.08 faster each tick until it reaches -0.24. Horizontal
		// drift keeps 92% per tick.
		double vertical = supported ? 0.0 : Math.max(-0.24, velocity.y - 0.08);
		this.setDeltaMovement(velocity.x * 0.92, vertical, velocity.z * 0.92);
	}

	private boolean isSupportedBySurface() {
		if (this.onGround()) return true;
		// Otherwise probe a thin, slightly inset box just below the base for any
		// collision.
		AABB bounds = this.getBoundingBox();
		AABB supportProbe = new AABB(
				bounds.minX + SUPPORT_PROBE_INSET, bounds.minY - SUPPORT_PROBE_DEPTH, bounds.minZ + SUPPORT_PROBE_INSET,
				bounds.maxX - SUPPORT_PROBE_INSET, bounds.minY + 0.02, bounds.maxZ - SUPPORT_PROBE_INSET);
		// Any collision inside the probe box counts as support, including other entities'
		// collision shapes.
		return !this.level().noCollision(this, supportProbe);
	}

	private void handleCastActions(ServerLevel world, ServerPlayer pilot) {
		// Each release fires on one exact cast tick. The tick moves forward by one per tick in
		// advanceCast, so each release happens at most once per cast.
		GliderSpell spell = this.getCastingSpell();
		if (spell == null) return;
		int castTick = this.getCastTick();
		switch (spell) {
			case SLIPSTREAM_BLADE -> {
				if (castTick == 4) releaseSlipstreamBlade(world, pilot);
			}
			case COMET_DRIVE -> {
				if (castTick == 7) {
					// The dash direction is chosen once. A valid lock aims at the target,
					// including height. Otherwise the full view direction is used, so a dash can
					// dive or climb.
					Vec3 lockedDirection = this.getLockedAimDirection(pilot);
					this.cometDirection = lockedDirection != null
							? lockedDirection
							: aimDirection(this.inputViewYaw, this.inputViewPitch);
					this.cometDistance = 0.0;
					this.cometCancelled = false;
					this.cometImpactCount = 0;
					this.cometDirectTargets.clear();
					this.cometTrailTargets.clear();
					world.playSound(null, this.getX(), this.getY(), this.getZ(),
							net.minecraft.sounds.SoundEvents.FIREWORK_ROCKET_LAUNCH,
							net.minecraft.sounds.SoundSource.PLAYERS, 0.85F, 1.22F);
				}
			}
			case RUPTURE_CONSTELLATION -> {
				// Fragments release three ticks apart. (castTick - 4) / 3 maps ticks 4, 7, 10 and
				// 13 to indices 0 to 3, and the fourth needs mastery 5.
				if (castTick == 4 || castTick == 7 || castTick == 10
						|| (castTick == 13 && hasMasteryMilestone(pilot, spell, 5))) {
					releaseRuptureFragment(world, pilot, (castTick - 4) / 3);
				}
			}
		}
	}

	private void releaseSlipstreamBlade(ServerLevel world, ServerPlayer pilot) {
		Vec3 lockedDirection = this.getLockedAimDirection(pilot);
		// Without a lock the blade flies flat along the view yaw. A locked target gives it a
		// vertical component as well.
		Vec3 direction = lockedDirection != null
				? lockedDirection
				: aimDirection(this.inputViewYaw, 0.0F);
		SlipstreamBladeEntity blade = new SlipstreamBladeEntity(pilot, world);
		// Spawns 1.15 blocks ahead and 0.24 up, moving 1.55 blocks per tick.
		Vec3 origin = this.position().add(direction.scale(1.15)).add(0.0, 0.24, 0.0);
		blade.setPos(origin.x, origin.y, origin.z);
		blade.setMasteryContext(this.activeCastId);
		blade.setDeltaMovement(direction.scale(1.55));
		world.addFreshEntity(blade);
		world.playSound(null, this.getX(), this.getY(), this.getZ(),
				net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP,
				net.minecraft.sounds.SoundSource.PLAYERS, 1.0F, 1.35F);
	}

	private void releaseRuptureFragment(ServerLevel world, ServerPlayer pilot, int index) {
		// Fragments carry the cast id, so none spawn without one.
		if (this.activeCastId == null) return;
		double yaw = Math.toRadians(this.getYRot());
		// Horizontal vector perpendicular to the heading: (1, 0, 0) at yaw 0. Fragments 0 and 2
		// sit 0.72 to either side, 1 sits centred, 3 sits centred 1.1 ahead, and all are 0.34
		// below the glider.
		Vec3 side = new Vec3(Math.cos(yaw), 0.0, Math.sin(yaw));
		Vec3 forward = aimDirection(this.getYRot(), 0.0F);
		double offset = switch (index) { case 0 -> -0.72; case 2 -> 0.72; default -> 0.0; };
		double forwardOffset = index == 3 ? 1.1 : 0.0;
		RuptureFragmentEntity fragment = new RuptureFragmentEntity(pilot, this.activeCastId, index, world);
		Vec3 origin = this.position().add(side.scale(offset)).add(forward.scale(forwardOffset))
				.add(0.0, -0.34, 0.0);
		fragment.setPos(origin.x, origin.y, origin.z);
		world.addFreshEntity(fragment);
		world.playSound(null, origin.x, origin.y, origin.z,
				net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_CHIME,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.65F, 1.05F + index * 0.12F);
	}

	private void handleCometContact(ServerLevel world, ServerPlayer pilot) {
		if (this.cometCancelled) return;
		// The contact box is widened 0.6 horizontally and 0.45 vertically. Of all eligible targets
		// inside it, only the nearest becomes the direct hit this tick.
		AABB contact = this.getBoundingBox().inflate(0.6, 0.45, 0.6);
		LivingEntity primary = null;
		double closest = Double.MAX_VALUE;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class, contact,
				entity -> entity.isAlive() && entity != pilot && !this.hasPassenger(entity)
						&& !this.cometDirectTargets.contains(entity.getUUID()))) {
			double distance = target.distanceToSqr(this);
			if (distance < closest) {
				closest = distance;
				primary = target;
			}
		}
		if (primary == null) return;
		this.cometDirectTargets.add(primary.getUUID());
		this.damageCometTarget(world, pilot, primary, COMET_DIRECT_DAMAGE, 1.0F);
		LivingEntity directTarget = primary;
		// The splash box is a cube inflated by the skill-adjusted radius. The distance check below
		// narrows it to a sphere around the glider's position.
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class,
				this.getBoundingBox().inflate(SkillModifierService.radiusValue(pilot, MasterySpell.COMET_DRIVE, COMET_IMPACT_RADIUS)),
				entity -> entity.isAlive() && entity != pilot && entity != directTarget)) {
			if (target.position().distanceTo(this.position()) <=
					SkillModifierService.radiusValue(pilot, MasterySpell.COMET_DRIVE, COMET_IMPACT_RADIUS)) {
				this.damageCometTarget(world, pilot, target, COMET_SPLASH_DAMAGE, 1.0F);
			}
		}
		world.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY() + 0.2, this.getZ(),
				30, 0.75, 0.45, 0.75, 0.2);
		world.sendParticles(ParticleTypes.END_ROD, this.getX(), this.getY() + 0.2, this.getZ(),
				14, 0.55, 0.35, 0.55, 0.08);
		world.playSound(null, this.getX(), this.getY(), this.getZ(),
				net.minecraft.sounds.SoundEvents.GENERIC_EXPLODE,
				net.minecraft.sounds.SoundSource.PLAYERS, 0.85F, 1.55F);
		this.cometImpactCount++;
		// Mastery 10 permits exactly one further impact before the drive ends.
		if (!hasMasteryMilestone(pilot, GliderSpell.COMET_DRIVE, 10) || this.cometImpactCount >= 2) {
			this.cancelCometDrive(false);
		}
	}

	private void applyCometTrail(ServerLevel world, ServerPlayer pilot) {
		// The trail needs mastery 5. It then hits each target within 1.25 blocks once per cast for
		// 8 × 0.40 = 3.2.
		if (!hasMasteryMilestone(pilot, GliderSpell.COMET_DRIVE, 5)) return;
		double radius = COMET_TRAIL_RADIUS;
		for (LivingEntity target : world.getEntitiesOfClass(LivingEntity.class,
				this.getBoundingBox().inflate(radius),
				entity -> entity.isAlive() && entity != pilot && !this.hasPassenger(entity))) {
			if (target.position().distanceTo(this.position()) <= radius
					&& this.cometTrailTargets.add(target.getUUID())) {
				this.damageCometTarget(world, pilot, target, COMET_DIRECT_DAMAGE, 0.40F);
			}
		}
	}

	private void damageCometTarget(ServerLevel world, ServerPlayer pilot, LivingEntity target,
			float damage, float multiplier) {
		MagicDamageHelper.damage(world, pilot, target, damage, MasterySpell.COMET_DRIVE,
				this.activeCastId, multiplier, true);
	}

	private static boolean hasMasteryMilestone(ServerPlayer player, GliderSpell spell, int level) {
		// Maps the glider spell to its mastery spell and asks SkillModifierService whether the
		// pilot has reached the given milestone level.
		return SkillModifierService.hasMilestone(player, spell.masterySpell(), level);
	}

	private void handleHardCollision(Vec3 impactVelocity) {
		// Uses the pre-move velocity. Squared 0.16 means more than 0.4 blocks per tick
		// horizontally, so cruising at 0.6 into a wall counts but a 0.12 back-off does not.
		// Vertically, only more than 0.42 counts, which the glide sink floor of -0.09 never
		// reaches.
		boolean hardHorizontal = this.horizontalCollision && impactVelocity.horizontalDistanceSqr() > 0.16;
		boolean hardVertical = this.verticalCollision && Math.abs(impactVelocity.y) > 0.42;
		if (hardHorizontal || hardVertical) {
			if (this.isCometDriving()) this.cancelCometDrive(true);
			// A hard hit cuts glide speed to 35%, so 0.9 becomes 0.315.
			this.flightSpeed *= 0.35;
		}
	}

	private void cancelCometDrive(boolean collision) {
		this.cometCancelled = true;
		// Jumps the cast past the dash window of ticks 7 to 15. advanceCast then ends the cast
		// once the tick reaches the spell's duration. Ticks already past 16 are left alone.
		if (this.getCastingSpell() == GliderSpell.COMET_DRIVE && this.getCastTick() < 16) {
			this.entityData.set(CAST_TICK, 16);
		}
		if (collision && this.level() instanceof ServerLevel world) {
			world.sendParticles(ParticleTypes.POOF, this.getX(), this.getY() + 0.2, this.getZ(),
					12, 0.45, 0.3, 0.45, 0.08);
		}
	}

	private void advanceCast() {
		GliderSpell spell = this.getCastingSpell();
		if (spell == null) return;
		int current = this.getCastTick();
		// The cast ends on the tick after the counter reaches durationTicks. Until then it rises
		// by one per tick, so ticks 0 through the duration are each seen once.
		if (current >= spell.durationTicks()) {
			this.entityData.set(CAST_SPELL, -1);
			this.entityData.set(CAST_TICK, 0);
			this.activeCastId = null;
			this.cometDirection = Vec3.ZERO;
			this.cometCancelled = false;
			this.cometImpactCount = 0;
			this.cometDirectTargets.clear();
			this.cometTrailTargets.clear();
		} else {
			this.entityData.set(CAST_TICK, current + 1);
		}
	}

	public void acceptPilotInput(ServerPlayer player, float forward, float sideways, float viewYaw, float viewPitch, boolean jump) {
		// Only the current rider may steer. A packet with any non-finite value is dropped whole,
		// so no field is partly updated.
		if (this.getControllingPassenger() != player) return;
		if (!Float.isFinite(forward) || !Float.isFinite(sideways)
				|| !Float.isFinite(viewYaw) || !Float.isFinite(viewPitch)) return;
		this.inputForward = Mth.clamp(forward, -1.0F, 1.0F);
		this.inputSideways = Mth.clamp(sideways, -1.0F, 1.0F);
		this.inputViewYaw = Mth.wrapDegrees(viewYaw);
		// Pitch is limited to ±80. Yaw is wrapped into -180 to 180, so 270 becomes -90.
		this.inputViewPitch = Mth.clamp(viewPitch, -80.0F, 80.0F);
		this.inputJump = jump;
		// Stamps the packet time that expireStaleInput compares against.
		this.lastInputAge = this.tickCount;
	}

	public boolean requestCast(ServerPlayer player) {
		// Only one cast runs at a time. Then the game-time cooldown in ManaManager is checked,
		// which is separate from the synched COOLDOWN_TICKS.
		if (this.getControllingPassenger() != player || this.getCastingSpell() != null) return false;
		long gameTime = player.level().getGameTime();
		if (ManaManager.isOnCooldown(player, gameTime)) {
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.cooldown"));
			return false;
		}
		GliderSpell spell = this.getSelectedSpell();
		ManaState mana = ManaManager.get(player);
		// The skill-adjusted cost is used. If tryConsume fails, nothing else changes and no
		// cooldown starts.
		double manaCost = SkillModifierService.manaCost(player, spell.masterySpell(), spell.manaCost());
		if (!mana.tryConsume(manaCost)) {
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.not_enough_mana", ManaState.format(mana.mana())));
			return false;
		}
		ManaManager.startCooldown(player, gameTime, spell.cooldownTicks());
		// Each successful cast raises maximum mana by 0.1.
		mana.increaseMaxMana(0.1);
		this.entityData.set(CAST_SPELL, spell.index());
		this.entityData.set(CAST_TICK, 0);
		this.entityData.set(COOLDOWN_TICKS, spell.cooldownTicks());
		this.activeCastId = SpellMasteryTracker.beginCast(player, spell.masterySpell());
		if (spell == GliderSpell.RUPTURE_CONSTELLATION) {
			// Rupture casts are registered with an expiry 120 game ticks after the cast starts.
			RuptureConstellationTracker.registerCast(this.activeCastId, gameTime + 120L);
		}
		return true;
	}

	public void cycleSpell(ServerPlayer player, int direction) {
		// A direction of zero is ignored, so the pilot gets no message for a no-op cycle.
		if (this.getControllingPassenger() != player || direction == 0) return;
		GliderSpell selected = this.getSelectedSpell().cycle(direction);
		this.entityData.set(SELECTED_SPELL, selected.index());
		player.sendOverlayMessage(Component.translatable("message.arcane_realms.selected_spell",
				Component.translatable(selected.translationKey())));
	}

	/**
	 * Toggles free flight for the current pilot. Enabling it requires enough mana
	 * for at least one tick of upkeep.
	 */
	public void toggleFreeFlight(ServerPlayer player) {
		if (this.getControllingPassenger() != player) return;
		if (this.isFreeFlight()) {
			this.entityData.set(FREE_FLIGHT, false);
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.free_flight.disabled"));
			return;
		}
		ManaState mana = ManaManager.get(player);
		// The small epsilon lets mana that equals the upkeep up to rounding still pass. Enabling
		// spends nothing; upkeep starts with the next tick's maintainFreeFlight.
		if (mana.mana() + 1.0E-9 < FREE_FLIGHT_MANA_COST_PER_TICK) {
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.free_flight.no_mana"));
			return;
		}
		this.entityData.set(FREE_FLIGHT, true);
		player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.free_flight.enabled"));
	}

	/** Locks onto the best target in the pilot's view cone, or releases the current lock. */
	public void toggleLockOn(ServerPlayer player) {
		if (this.getControllingPassenger() != player) return;
		if (this.getLockTargetId() >= 0) {
			this.entityData.set(LOCK_TARGET_ID, -1);
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.lock.disabled"));
			return;
		}
		Mob target = this.findLockTarget(player);
		if (target == null) {
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.lock.no_target"));
			return;
		}
		this.entityData.set(LOCK_TARGET_ID, target.getId());
		player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.lock.enabled", target.getDisplayName()));
	}

	private Mob findLockTarget(ServerPlayer player) {
		// Only Mobs are candidates. They are gathered in a 48-block cube around the glider, then
		// measured from the pilot's eyes and view direction.
		Vec3 origin = player.getEyePosition();
		Vec3 view = player.getViewVector(1.0F);
		Mob bestTarget = null;
		double bestScore = Double.MAX_VALUE;
		for (Mob target : player.level().getEntitiesOfClass(Mob.class,
				this.getBoundingBox().inflate(LOCK_RANGE),
				entity -> entity.isAlive() && !entity.isRemoved()
						&& !player.isAlliedTo(entity) && !this.hasPassenger(entity))) {
			Vec3 offset = target.getBoundingBox().getCenter().subtract(origin);
			double distanceSquared = offset.lengthSqr();
			// Near-zero offsets are skipped before normalizing, and the cube's corners are trimmed
			// to a 48-block sphere.
			if (distanceSquared < 1.0E-6 || distanceSquared > LOCK_RANGE * LOCK_RANGE) continue;
			double dot = view.dot(offset.normalize());
			if (dot < LOCK_MINIMUM_DOT || !player.hasLineOfSight(target)) continue;
			// Angle dominates distance. A target dead ahead at 40 blocks scores 3.2, while one at
			// dot 0.9 only 5 blocks away scores 4.8 + 0.4 = 5.2, so the centred target wins.
			double score = (1.0 - dot) * LOCK_RANGE + Math.sqrt(distanceSquared) * 0.08;
			if (score < bestScore) {
				bestScore = score;
				bestTarget = target;
			}
		}
		return bestTarget;
	}

	private void validateLockTarget(ServerPlayer player) {
		LivingEntity target = this.getLockedTarget();
		// The lock is dropped when the target is gone or dead (getLockedTarget returns null), is
		// not a Mob, is more than 48 blocks from the pilot, or has become allied. Line of sight is
		// not rechecked. The message is sent only if a lock was actually set.
		if ((target == null || !(target instanceof Mob)
				|| player.distanceToSqr(target) > LOCK_RANGE * LOCK_RANGE
				|| player.isAlliedTo(target)) && this.getLockTargetId() >= 0) {
			this.entityData.set(LOCK_TARGET_ID, -1);
			player.sendOverlayMessage(Component.translatable("message.arcane_realms.glider.lock.lost"));
		}
	}

	private Vec3 getLockedAimDirection(ServerPlayer pilot) {
		LivingEntity target = this.getLockedTarget();
		if (target == null || playerCannotKeepLock(pilot, target)) return null;
		// Aims from the glider position raised 0.24, the same height the blade spawns at, toward
		// the target's box centre. Returning null makes callers fall back to the view direction.
		Vec3 origin = this.position().add(0.0, 0.24, 0.0);
		return target.getBoundingBox().getCenter().subtract(origin).normalize();
	}

	private boolean playerCannotKeepLock(ServerPlayer player, LivingEntity target) {
		return player.distanceToSqr(target) > LOCK_RANGE * LOCK_RANGE || player.isAlliedTo(target);
	}

	/**
	 * At yaw 0 and pitch 0 this gives (0, 0, 1). A pitch of -90, looking straight up, gives (0, 1,
	 * 0).
	 */
	private static Vec3 aimDirection(float yaw, float pitch) {
		double yawRadians = Math.toRadians(yaw);
		double pitchRadians = Math.toRadians(pitch);
		double horizontal = Math.cos(pitchRadians);
		return new Vec3(-Math.sin(yawRadians) * horizontal,
				-Math.sin(pitchRadians), Math.cos(yawRadians) * horizontal).normalize();
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// Sneak-use on an empty glider resting on a surface picks it up. If the inventory is full
		// the item drops instead. The client returns success without doing the work.
		if (player.isSecondaryUseActive() && !this.isVehicle() && this.isSupportedBySurface()) {
			if (this.level() instanceof ServerLevel serverLevel) {
				ItemStack recovered = createRecoveredStack();
				if (!player.getInventory().add(recovered)) spawnAtLocation(serverLevel, recovered);
				this.discard();
			}
			return this.level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
		}
		// A glider that already has a rider, or a sneaking player who failed the pickup
		// conditions, passes the interaction on.
		if (this.isVehicle() || player.isSecondaryUseActive()) return InteractionResult.PASS;
		if (!this.level().isClientSide()) player.startRiding(this);
		return this.level().isClientSide() ? InteractionResult.SUCCESS : InteractionResult.SUCCESS_SERVER;
	}

	private ItemStack createRecoveredStack() {
		// The recovered item keeps the selected spell and any custom name, so placing it again
		// restores both.
		ItemStack stack = new ItemStack(NeoForgeItems.ARCANE_GLIDER.get());
		GliderSpellManager.setSelected(stack, this.getSelectedSpell());
		if (this.hasCustomName()) {
			stack.set(DataComponents.CUSTOM_NAME, this.getCustomName());
		}
		return stack;
	}

	/**
	 * Kills the glider and drops it as an item when entity drops are enabled.
	 */
	protected void killAndDropSelf(ServerLevel level, DamageSource source) {
		this.kill(level);
		if (level.getGameRules().get(net.minecraft.world.level.gamerules.GameRules.ENTITY_DROPS)) {
			this.spawnAtLocation(level, createRecoveredStack());
		}
	}

	private int getDamageWobbleTicks() { return this.entityData.get(DAMAGE_WOBBLE_TICKS); }
	private void setDamageWobbleTicks(int ticks) { this.entityData.set(DAMAGE_WOBBLE_TICKS, ticks); }
	private int getDamageWobbleSide() { return this.entityData.get(DAMAGE_WOBBLE_SIDE); }
	private void setDamageWobbleSide(int side) { this.entityData.set(DAMAGE_WOBBLE_SIDE, side); }
	private float getDamageWobbleStrength() { return this.entityData.get(DAMAGE_WOBBLE_STRENGTH); }
	private void setDamageWobbleStrength(float strength) { this.entityData.set(DAMAGE_WOBBLE_STRENGTH, strength); }

	/**
	 * Any living first passenger counts here. The tick loop narrows this to ServerPlayer before
	 * treating it as a pilot.
	 */
	public LivingEntity getControllingPassenger() {
		return this.getFirstPassenger() instanceof LivingEntity living ? living : null;
	}
	/**
	 * Only one rider is allowed, so the first passenger is always the only one.
	 */
	protected boolean canAddPassenger(Entity passenger) { return this.getPassengers().isEmpty(); }

	@Override
	public Vec3 getPassengerRidingPosition(Entity passenger) {
		// The rider anchor is rolled and pitched in model space, then turned into
		// world space with a 180-degree yaw correction.
		float bank = getPassengerAnchorBank();
		Vec3 transformedAnchor = MODEL_PASSENGER_ANCHOR
				.zRot((float) Math.toRadians(bank))
				.xRot((float) Math.toRadians(this.getXRot()))
				.yRot((float) Math.toRadians(180.0F - this.getYRot()));
		Vec3 feetAnchor = this.position()
				.add(0.0, MODEL_RENDER_Y_OFFSET, 0.0)
				.add(transformedAnchor);
		return feetAnchor.add(passenger.getVehicleAttachmentPoint(this));
	}

	private float getPassengerAnchorBank() {
		return this.level().isClientSide() && this.renderBankInitialized ? this.renderBank : this.getBank();
	}
	/**
	 * Movement authority stays with the server. The client never simulates the glider's motion and
	 * only interpolates the updates it receives.
	 */
	@Override protected boolean isLocalClientAuthoritative() { return false; }
	public boolean isClientAuthoritative() { return false; }
	@Override public boolean isPickable() { return !this.isRemoved(); }
	@Override public boolean canBeCollidedWith() { return true; }
	@Override public boolean isPushable() { return true; }
	/**
	 * Landing never damages the glider.
	 */
	@Override public boolean causeFallDamage(double fallDistance, float damagePerDistance, DamageSource source) { return false; }
	public GliderSpell getSelectedSpell() { return GliderSpell.fromIndex(this.entityData.get(SELECTED_SPELL)); }
	public void setSelectedSpell(GliderSpell spell) { if (spell != null) this.entityData.set(SELECTED_SPELL, spell.index()); }

	public GliderSpell getCastingSpell() {
		int index = this.entityData.get(CAST_SPELL);
		// A negative index means no cast is active.
		return index < 0 ? null : GliderSpell.fromIndex(index);
	}

	public int getCastTick() { return this.entityData.get(CAST_TICK); }
	public int getCooldownTicks() { return this.entityData.get(COOLDOWN_TICKS); }
	public float getBank() { return this.entityData.get(BANK); }
	public float getRenderBank(float tickDelta) {
		// Blends the last two client ticks by partial tick. On the server, or before the first
		// client tick, it returns the synched bank.
		return this.level().isClientSide() && this.renderBankInitialized
				? Mth.lerp(tickDelta, this.previousRenderBank, this.renderBank)
				: this.getBank();
	}

	/** Interpolated wing fold angle in degrees for rendering. */
	public float getRenderWingFold(float tickDelta) {
		if (this.level().isClientSide() && this.renderWingFoldInitialized) {
			return Mth.lerp(tickDelta, this.previousRenderWingFold, this.renderWingFold);
		}
		// Before the first client tick, and on the server, the fully open or fully folded angle is
		// returned without easing.
		return this.isVehicle() ? 0.0F : FOLDED_WING_DEGREES;
	}

	public boolean isFreeFlight() { return this.entityData.get(FREE_FLIGHT); }

	public int getLockTargetId() { return this.entityData.get(LOCK_TARGET_ID); }

	public LivingEntity getLockedTarget() {
		int targetId = this.getLockTargetId();
		if (targetId < 0) return null;
		// Returns null for a missing, non-living or dead entity. The id itself stays set until
		// validateLockTarget clears it.
		return this.level().getEntity(targetId) instanceof LivingEntity living && living.isAlive() ? living : null;
	}

	public boolean isCometDriving() {
		// True for the nine ticks 7 to 15 inclusive, unless contact or a collision cancelled the
		// drive earlier.
		return this.getCastingSpell() == GliderSpell.COMET_DRIVE
				&& this.getCastTick() >= 7 && this.getCastTick() <= 15 && !this.cometCancelled;
	}

	@Override protected void readAdditionalSaveData(ValueInput nbt) {
		// The saved index is passed through fromIndex before being stored, and a missing key falls
		// back to 0.
		this.entityData.set(SELECTED_SPELL, GliderSpell.fromIndex(nbt.getIntOr("SelectedSpell", 0)).index());
	}

	@Override protected void addAdditionalSaveData(ValueOutput nbt) {
		// Only the selected spell is saved. Casts, free flight, the lock and the bank start at
		// their defaults after loading.
		nbt.putInt("SelectedSpell", this.getSelectedSpell().index());
	}
}
