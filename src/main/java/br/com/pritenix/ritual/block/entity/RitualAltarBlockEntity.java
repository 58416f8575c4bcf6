/*
 * Runs one altar's boss ritual through the INACTIVE, CHANNELING and CONCLUDING phases. tryStart
 * finds the single definition for the activator item, binds the reagent blocks and checks the
 * spawn space before it records an execution. serverTick then advances the channel, rechecking the
 * bound blocks each tick, and at full duration spawns the boss under a UUID derived from the
 * execution id before consuming the blocks all-or-nothing. The state is saved and loaded through
 * ValueInput/ValueOutput and synced to clients, where clientTick and the visual getters
 * interpolate rendering between syncs.
 */
package br.com.pritenix.ritual.block.entity;

import br.com.pritenix.ritual.BossRitualDefinition;
import br.com.pritenix.ritual.BossRitualFailure;
import br.com.pritenix.ritual.BossRitualPhase;
import br.com.pritenix.ritual.BossRitualRegistries;
import br.com.pritenix.ritual.BossRitualTags;
import br.com.pritenix.ritual.BossRitualValidator;
import br.com.pritenix.ritual.BoundWorldReagent;
import br.com.pritenix.ritual.WorldReagentRequirement;
import br.com.pritenix.ritual.block.RitualAltarBlock;
import br.com.pritenix.ritual.registry.RitualBlockEntities;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Owns one altar's ritual state without using process-wide mutable state. */
public final class RitualAltarBlockEntity extends BlockEntity {
	/**
	 * Length of the fading pulse after a completion; completionPulse divides the remaining ticks
	 * by it, so 6 remaining ticks at partialTick 0 give a pulse of 0.5.
	 */
	public static final int COMPLETION_PULSE_TICKS = 12;
	/**
	 * tickChannel marks the entity changed every tick but sends a client update only when
	 * elapsedTicks is a multiple of this, e.g. on ticks 10, 20, 30.
	 */
	public static final int SYNC_INTERVAL_TICKS = 10;
	public static final int CHANNEL_SOUND_INTERVAL_TICKS = 40;

	private static final String PHASE_KEY = "RitualPhase";
	private static final String RITUAL_ID_KEY = "RitualId";
	private static final String EXECUTION_ID_KEY = "ExecutionId";
	private static final String INITIATOR_ID_KEY = "InitiatorId";
	private static final String PENDING_ENTITY_ID_KEY = "PendingEntityId";
	private static final String VISUAL_PROFILE_KEY = "VisualProfile";
	private static final String ELAPSED_TICKS_KEY = "ElapsedTicks";
	private static final String DURATION_TICKS_KEY = "DurationTicks";
	private static final String PAUSED_KEY = "Paused";
	private static final String BOUND_GROUP_COUNT_KEY = "BoundGroupCount";
	private static final String BOUND_REQUIREMENT_PREFIX = "BoundRequirement";
	private static final String BOUND_POSITION_COUNT_PREFIX = "BoundPositionCount";
	private static final String BOUND_POSITION_PREFIX = "BoundPosition";
	private static final String VISUAL_POSITION_COUNT_KEY = "VisualPositionCount";
	private static final String VISUAL_POSITION_PREFIX = "VisualPosition";
	private static final String COMPLETION_PULSE_KEY = "CompletionPulseTicks";
	/**
	 * Written into the summoned entity's persistent data; executeConclusion compares
	 * ENTITY_EXECUTION_TAG with executionId to recognise a boss from this execution that already
	 * exists.
	 */
	private static final String ENTITY_EXECUTION_TAG = "PriteNixRitualExecution";
	private static final String ENTITY_ALTAR_POS_TAG = "PriteNixRitualAltarPos";
	/** Upper bound on the positions read or written per saved position list. */
	private static final int MAX_BOUND_POSITIONS = 64;

	/**
	 * INACTIVE goes with every execution field being cleared; clearExecution resets them all
	 * together.
	 */
	private BossRitualPhase phase = BossRitualPhase.INACTIVE;
	/**
	 * Registry key of the running ritual; definition() looks it up in the registry again on every
	 * call rather than holding the definition.
	 */
	@Nullable
	private Identifier ritualId;
	@Nullable
	private Identifier visualProfile;
	/**
	 * Random per start and hashed by bossUuid into the boss's UUID, so one execution always maps
	 * to the same boss id.
	 */
	@Nullable
	private UUID executionId;
	@Nullable
	private UUID initiatorId;
	/**
	 * Set only on entering CONCLUDING, to the UUID the boss will be given.
	 */
	@Nullable
	private UUID pendingEntityId;
	private int elapsedTicks;
	private int durationTicks;
	private boolean paused;
	private List<BoundWorldReagent> boundReagents = List.of();
	private List<BlockPos> visualPositions = List.of();
	private int completionPulseTicks;
	/**
	 * Render-side counter: it is copied from elapsedTicks on the server and on each load, and
	 * clientTick advances it between syncs.
	 */
	private float clientVisualElapsedTicks;

	public RitualAltarBlockEntity(final BlockPos pos, final BlockState state) {
		super(RitualBlockEntities.RITUAL_ALTAR.get(), pos, state);
	}

	/**
	 * Runs every check before touching any field, so a failed start returns its failure and leaves
	 * the altar as it was; NONE means the ritual is now channeling.
	 */
	public BossRitualFailure tryStart(final ServerPlayer player, final ItemStack activator) {
		// Called on a client level, this reports DEFINITION_UNAVAILABLE instead of starting.
		if (!(this.level instanceof final ServerLevel level)) {
			return BossRitualFailure.DEFINITION_UNAVAILABLE;
		}
		if (this.phase != BossRitualPhase.INACTIVE) {
			return BossRitualFailure.BUSY;
		}

		final DefinitionLookup definitionLookup = this.findDefinition(level, activator);
		if (definitionLookup.failure != BossRitualFailure.NONE || definitionLookup.ritual == null) {
			return definitionLookup.failure;
		}
		final ResolvedRitual resolvedRitual = definitionLookup.ritual;

		final java.util.Optional<EntityType<?>> entityType = resolveEntityType(resolvedRitual.definition);
		if (entityType.isEmpty()) {
			return BossRitualFailure.INVALID_DEFINITION;
		}

		final SelectionResult selection = this.selectReagents(level, resolvedRitual.definition);
		if (selection.failure != BossRitualFailure.NONE) {
			return selection.failure;
		}

		final BlockPos spawnPos = resolvedRitual.definition.spawnOffset().apply(this.worldPosition);
		final BossRitualFailure spawnFailure = validateSpawnVolume(level, entityType.get(), spawnPos);
		if (spawnFailure != BossRitualFailure.NONE) {
			return spawnFailure;
		}
		// A null permitted id means any living entity of the boss type within the radius blocks
		// the start.
		if (hasDuplicateBoss(level, entityType.get(), spawnPos, resolvedRitual.definition.duplicateRadius(), null)) {
			return BossRitualFailure.DUPLICATE_BOSS;
		}

		this.phase = BossRitualPhase.CHANNELING;
		this.ritualId = resolvedRitual.id;
		this.visualProfile = resolvedRitual.definition.visualProfile();
		this.executionId = UUID.randomUUID();
		this.initiatorId = player.getUUID();
		this.pendingEntityId = null;
		this.elapsedTicks = 0;
		this.clientVisualElapsedTicks = 0.0F;
		this.durationTicks = resolvedRitual.definition.channelTicks();
		this.paused = false;
		this.boundReagents = selection.bound;
		this.visualPositions = selection.visualPositions;
		this.completionPulseTicks = 0;
		// The block's ACTIVE property is set before the sync, so clients receive the new block
		// state and the new data together.
		this.setAltarActive(true);
		this.changedAndSync();
		level.playSound(null, this.worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 0.9F, 1.15F);
		player.sendOverlayMessage(Component.translatable("message.arcane_realms.ritual.started"));
		return BossRitualFailure.NONE;
	}

	/**
	 * Acts only on the server while a ritual is running: the initiator is told, the execution is
	 * cleared with no pulse, and the bound blocks stay where they are.
	 */
	public void onAltarRemoved() {
		if (!(this.level instanceof final ServerLevel level) || this.phase == BossRitualPhase.INACTIVE) {
			return;
		}
		this.notifyInitiator(level, BossRitualFailure.ALTAR_REMOVED);
		this.clearExecution(false);
		this.setChanged();
	}

	/**
	 * Runs while the block entity still holds its execution data, which onAltarRemoved needs in
	 * order to notify the initiator.
	 */
	@Override
	public void preRemoveSideEffects(final BlockPos pos, final BlockState state) {
		this.onAltarRemoved();
		super.preRemoveSideEffects(pos, state);
	}

	public static void serverTick(
		final Level level,
		final BlockPos pos,
		final BlockState state,
		final RitualAltarBlockEntity altar
	) {
		// The pulse counts down first, so it still fades after clearExecution(true) has made the
		// altar inactive.
		if (!(level instanceof final ServerLevel serverLevel)) {
			return;
		}
		if (altar.completionPulseTicks > 0) {
			altar.completionPulseTicks--;
			// Marking the entity changed when the pulse reaches zero saves the zero value, so a
			// reload does not restart the fade.
			if (altar.completionPulseTicks == 0) {
				altar.setChanged();
			}
		}
		// Each inactive tick forces ACTIVE off; setAltarActive does nothing when the property
		// already matches.
		if (altar.phase == BossRitualPhase.INACTIVE) {
			altar.setAltarActive(false);
			return;
		}
		// CONCLUDING is only seen here when a previous conclusion did not finish, for example
		// after a load, so the conclusion is retried.
		if (altar.phase == BossRitualPhase.CONCLUDING) {
			altar.executeConclusion(serverLevel);
			return;
		}
		altar.tickChannel(serverLevel);
	}

	/**
	 * Mirrors the server countdowns without syncing; the visual counter stops at durationTicks and
	 * freezes while paused.
	 */
	public static void clientTick(
		final Level level,
		final BlockPos pos,
		final BlockState state,
		final RitualAltarBlockEntity altar
	) {
		if (altar.phase == BossRitualPhase.CHANNELING
			&& !altar.paused
			&& altar.clientVisualElapsedTicks < altar.durationTicks) {
			altar.clientVisualElapsedTicks += 1.0F;
		}
		if (altar.completionPulseTicks > 0) {
			altar.completionPulseTicks--;
		}
	}

	public boolean isChanneling() {
		return this.phase == BossRitualPhase.CHANNELING;
	}

	public boolean isPaused() {
		return this.paused;
	}

	public List<BlockPos> visualSourcePositions() {
		return this.visualPositions;
	}

	@Nullable
	public Identifier visualProfile() {
		return this.visualProfile;
	}

	/**
	 * Example: with 50 visual ticks, partialTick 0.5 and a duration of 200 the progress is 50.5 /
	 * 200 = 0.2525; while paused partialTick is ignored so the bar holds still.
	 */
	public float visualProgress(final float partialTick) {
		if (this.phase != BossRitualPhase.CHANNELING || this.durationTicks <= 0) {
			return 0.0F;
		}
		return Mth.clamp((this.clientVisualElapsedTicks + (this.paused ? 0.0F : partialTick)) / this.durationTicks, 0.0F, 1.0F);
	}

	public float visualTicks(final float partialTick) {
		return this.clientVisualElapsedTicks + (this.phase == BossRitualPhase.CHANNELING && !this.paused ? partialTick : 0.0F);
	}

	/**
	 * Fades from 1 to 0: 12 remaining ticks at partialTick 0 give 1.0, and 1 remaining tick at
	 * partialTick 0.5 gives 0.5 / 12 ≈ 0.042.
	 */
	public float completionPulse(final float partialTick) {
		if (this.completionPulseTicks <= 0) {
			return 0.0F;
		}
		return Mth.clamp((this.completionPulseTicks - partialTick) / COMPLETION_PULSE_TICKS, 0.0F, 1.0F);
	}

	/**
	 * A definition missing from the registry or a non-positive duration cancels at once, because
	 * progress could never finish.
	 */
	private void tickChannel(final ServerLevel level) {
		final BossRitualDefinition definition = this.definition(level);
		if (definition == null || this.durationTicks <= 0) {
			this.cancel(level, BossRitualFailure.DEFINITION_UNAVAILABLE);
			return;
		}

		final BoundStatus status = this.validateBoundReagents(level, definition);
		// Unloaded reagent chunks pause the channel without advancing time, so it resumes from the
		// same tick once they load.
		if (status == BoundStatus.UNLOADED) {
			this.setPaused(true);
			return;
		}
		if (status == BoundStatus.LOST) {
			this.cancel(level, BossRitualFailure.REAGENT_LOST);
			return;
		}

		// Unpausing syncs only if the altar was paused, through setPaused's change check.
		this.setPaused(false);
		this.elapsedTicks++;
		this.clientVisualElapsedTicks = this.elapsedTicks;
		this.setChanged();
		if (this.elapsedTicks % SYNC_INTERVAL_TICKS == 0) {
			this.syncOnly();
		}
		// Volume and pitch rise with progress: at 40 of 200 ticks progress is 0.2, giving volume
		// 0.7 and pitch 0.816. No channel sound plays on the final tick.
		if (this.elapsedTicks < this.durationTicks && this.elapsedTicks % CHANNEL_SOUND_INTERVAL_TICKS == 0) {
			final float progress = Mth.clamp(this.elapsedTicks / (float) this.durationTicks, 0.0F, 1.0F);
			level.playSound(
				null,
				this.worldPosition,
				SoundEvents.RESPAWN_ANCHOR_CHARGE,
				SoundSource.BLOCKS,
				0.65F + progress * 0.25F,
				0.72F + progress * 0.48F
			);
		}
		// The conclusion starts on the same tick that the duration is reached.
		if (this.elapsedTicks >= this.durationTicks) {
			this.beginConclusion(level, definition);
		}
	}

	/**
	 * Repeats the entity type, spawn space and duplicate checks, since the world can change during
	 * the channel; the expected boss UUID is exempt from the duplicate check.
	 */
	private void beginConclusion(final ServerLevel level, final BossRitualDefinition definition) {
		final java.util.Optional<EntityType<?>> entityType = resolveEntityType(definition);
		if (entityType.isEmpty()) {
			this.cancel(level, BossRitualFailure.INVALID_DEFINITION);
			return;
		}
		final BlockPos spawnPos = definition.spawnOffset().apply(this.worldPosition);
		final BossRitualFailure spawnFailure = validateSpawnVolume(level, entityType.get(), spawnPos);
		if (spawnFailure != BossRitualFailure.NONE) {
			this.cancel(level, spawnFailure);
			return;
		}
		final UUID expectedEntityId = bossUuid(this.executionId);
		if (hasDuplicateBoss(level, entityType.get(), spawnPos, definition.duplicateRadius(), expectedEntityId)) {
			this.cancel(level, BossRitualFailure.DUPLICATE_BOSS);
			return;
		}

		// CONCLUDING and the pending id are saved and synced before anything spawns, so an
		// interrupted conclusion resumes with the same boss UUID.
		this.phase = BossRitualPhase.CONCLUDING;
		this.pendingEntityId = expectedEntityId;
		this.paused = false;
		this.changedAndSync();
		this.executeConclusion(level);
	}

	/**
	 * The existing-entity lookup comes first, so a boss spawned by an earlier attempt is reused
	 * rather than spawned twice.
	 */
	private void executeConclusion(final ServerLevel level) {
		final BossRitualDefinition definition = this.definition(level);
		final java.util.Optional<EntityType<?>> entityType = definition == null ? java.util.Optional.empty() : resolveEntityType(definition);
		if (
			definition == null
				|| entityType.isEmpty()
				|| this.executionId == null
				|| this.pendingEntityId == null
		) {
			this.cancel(level, BossRitualFailure.INVALID_DEFINITION);
			return;
		}

		final BlockPos spawnPos = definition.spawnOffset().apply(this.worldPosition);
		final Entity existing = level.getEntityInAnyDimension(this.pendingEntityId);
		if (existing != null) {
			// A match needs both the boss type and this execution's tag; any other entity holding
			// the UUID cancels with SPAWN_FAILED.
			if (
				existing.getType() == entityType.get()
					&& this.executionId.toString().equals(existing.getPersistentData().getStringOr(ENTITY_EXECUTION_TAG, ""))
			) {
				if (this.consumeForRecovery(level, definition, existing)) {
					this.complete(level);
				}
			} else {
				this.cancel(level, BossRitualFailure.SPAWN_FAILED);
			}
			return;
		}

		final BoundStatus status = this.validateBoundReagents(level, definition);
		// Falls back to channeling one tick short of the duration, paused. With a duration of 200,
		// elapsed becomes 199, and the next loaded tick reaches 200 and calls beginConclusion
		// again.
		if (status == BoundStatus.UNLOADED) {
			this.phase = BossRitualPhase.CHANNELING;
			this.elapsedTicks = Math.max(0, this.durationTicks - 1);
			this.setPaused(true);
			return;
		}
		if (status == BoundStatus.LOST) {
			this.cancel(level, BossRitualFailure.REAGENT_LOST);
			return;
		}
		final BossRitualFailure spawnFailure = validateSpawnVolume(level, entityType.get(), spawnPos);
		if (spawnFailure != BossRitualFailure.NONE) {
			this.cancel(level, spawnFailure);
			return;
		}
		if (hasDuplicateBoss(level, entityType.get(), spawnPos, definition.duplicateRadius(), this.pendingEntityId)) {
			this.cancel(level, BossRitualFailure.DUPLICATE_BOSS);
			return;
		}

		final Entity summoned = entityType.get().create(level, null, spawnPos, EntitySpawnReason.TRIGGERED, false, false);
		if (summoned == null) {
			this.cancel(level, BossRitualFailure.SPAWN_FAILED);
			return;
		}
		// The UUID is set before the entity is added, which lets later lookups by pendingEntityId
		// find it.
		summoned.setUUID(this.pendingEntityId);
		summoned.getPersistentData().putString(ENTITY_EXECUTION_TAG, this.executionId.toString());
		summoned.getPersistentData().putLong(ENTITY_ALTAR_POS_TAG, this.worldPosition.asLong());
		// If the level refuses the entity, the ritual cancels and the reagents are left untouched.
		if (!level.addFreshEntity(summoned)) {
			this.cancel(level, BossRitualFailure.SPAWN_FAILED);
			return;
		}
		// Reagents are removed only after the boss exists; if removal fails the boss is discarded,
		// so spawning and consumption succeed or fail together.
		final List<BlockSnapshot> removed = this.removeBoundReagents(level, definition, false);
		if (removed == null) {
			summoned.discard();
			this.cancel(level, BossRitualFailure.SPAWN_FAILED);
			return;
		}
		this.complete(level);
	}

	/**
	 * Allows already-air positions, since an earlier attempt may have removed some reagents; on
	 * failure the recovered boss is discarded and the ritual cancelled.
	 */
	private boolean consumeForRecovery(
		final ServerLevel level,
		final BossRitualDefinition definition,
		final Entity existing
	) {
		final List<BlockSnapshot> removed = this.removeBoundReagents(level, definition, true);
		if (removed != null) {
			return true;
		}
		existing.discard();
		this.cancel(level, BossRitualFailure.SPAWN_FAILED);
		return false;
	}

	/**
	 * All-or-nothing removal: each removed block is recorded, and any failing check restores the
	 * recorded blocks and returns null. A non-null list means every remaining bound block is now
	 * air.
	 */
	@Nullable
	private List<BlockSnapshot> removeBoundReagents(
		final ServerLevel level,
		final BossRitualDefinition definition,
		final boolean allowAlreadyRemoved
	) {
		final List<BlockSnapshot> removed = new ArrayList<>();
		for (final BoundWorldReagent group : this.boundReagents) {
			// An index that no longer fits the definition's requirement list aborts the removal.
			if (group.requirementIndex() < 0 || group.requirementIndex() >= definition.worldReagents().size()) {
				rollback(level, removed);
				return null;
			}
			final WorldReagentRequirement requirement = definition.worldReagents().get(group.requirementIndex());
			for (final BlockPos reagentPos : group.positions()) {
				if (!level.hasChunkAt(reagentPos)) {
					rollback(level, removed);
					return null;
				}
				final BlockState current = level.getBlockState(reagentPos);
				if (allowAlreadyRemoved && current.isAir()) {
					continue;
				}
				if (level.getBlockEntity(reagentPos) != null || !requirement.matches(current)) {
					rollback(level, removed);
					return null;
				}
				// The snapshot is taken before the block is replaced, so rollback can put back the
				// exact earlier state.
				final BlockSnapshot snapshot = new BlockSnapshot(reagentPos.immutable(), current);
				if (!level.setBlock(reagentPos, Blocks.AIR.defaultBlockState(), 35)) {
					rollback(level, removed);
					return null;
				}
				removed.add(snapshot);
			}
		}
		return removed;
	}

	/**
	 * Restores in removal order; the result of each setBlock is not checked.
	 */
	private static void rollback(final ServerLevel level, final List<BlockSnapshot> removed) {
		for (final BlockSnapshot snapshot : removed) {
			level.setBlock(snapshot.pos, snapshot.state, 35);
		}
	}

	/**
	 * The initiator is read before clearExecution nulls it; clearExecution(true) also starts the
	 * completion pulse.
	 */
	private void complete(final ServerLevel level) {
		final UUID completedBy = this.initiatorId;
		this.clearExecution(true);
		this.setAltarActive(false);
		this.changedAndSync();
		level.playSound(null, this.worldPosition, SoundEvents.END_PORTAL_SPAWN, SoundSource.BLOCKS, 0.85F, 1.2F);
		notifyPlayer(level, completedBy, "message.arcane_realms.ritual.completed");
	}

	/**
	 * Cancelling clears the execution and notifies the initiator but never restores or consumes
	 * reagent blocks.
	 */
	private void cancel(final ServerLevel level, final BossRitualFailure failure) {
		final UUID cancelledBy = this.initiatorId;
		this.clearExecution(false);
		this.setAltarActive(false);
		this.changedAndSync();
		level.playSound(null, this.worldPosition, SoundEvents.BEACON_DEACTIVATE, SoundSource.BLOCKS, 0.65F, 0.72F);
		notifyPlayer(level, cancelledBy, failure.translationKey());
	}

	private void notifyInitiator(final ServerLevel level, final BossRitualFailure failure) {
		notifyPlayer(level, this.initiatorId, failure.translationKey());
	}

	/**
	 * Nothing is sent for a null id, an empty key, or a player who cannot be found in any
	 * dimension.
	 */
	private static void notifyPlayer(
		final ServerLevel level,
		@Nullable final UUID playerId,
		final String translationKey
	) {
		if (playerId == null || translationKey.isEmpty()) {
			return;
		}
		final Player player = level.getPlayerInAnyDimension(playerId);
		if (player != null) {
			player.sendOverlayMessage(Component.translatable(translationKey));
		}
	}

	/**
	 * Reserves one selection at a time so two requirements can never use the same block,
	 * even when their accepted source sets overlap.
	 */
	private SelectionResult selectReagents(final ServerLevel level, final BossRitualDefinition definition) {
		// Requirements are handled in definition order, so an earlier requirement takes its blocks
		// first; the stored index is the requirement's position in worldReagents, on which
		// validation and removal depend.
		final List<BoundWorldReagent> bound = new ArrayList<>();
		final List<BlockPos> visual = new ArrayList<>();
		final Set<BlockPos> reserved = new HashSet<>();
		for (int index = 0; index < definition.worldReagents().size(); index++) {
			final WorldReagentRequirement requirement = definition.worldReagents().get(index);
			final CandidateScan scan = this.scanCandidates(level, requirement, reserved);
			if (scan.failure != BossRitualFailure.NONE) {
				return new SelectionResult(List.of(), List.of(), scan.failure);
			}
			// An empty result from the validator means not enough suitable candidates, reported as
			// MISSING_REAGENTS.
			final java.util.Optional<List<BlockPos>> selected = BossRitualValidator.select(
				this.worldPosition,
				scan.candidates,
				requirement.count(),
				requirement.radius(),
				requirement.selection()
			);
			if (selected.isEmpty()) {
				return new SelectionResult(List.of(), List.of(), BossRitualFailure.MISSING_REAGENTS);
			}
			final List<BlockPos> positions = selected.get();
			reserved.addAll(positions);
			bound.add(new BoundWorldReagent(index, positions));
			if (requirement.visualSource()) {
				visual.addAll(positions);
			}
		}
		// Only positions from requirements marked visualSource are exposed to rendering.
		return new SelectionResult(List.copyOf(bound), visual.stream().map(BlockPos::immutable).toList(), BossRitualFailure.NONE);
	}

	/**
	 * Scans a cube of side 2·ceil(radius)+1 and keeps the points inside the sphere; radius 2.5
	 * gives range 3 and a 7×7×7 scan. Points outside the build height or world border are skipped,
	 * while one unloaded chunk fails the whole scan with AREA_UNLOADED.
	 */
	private CandidateScan scanCandidates(
		final ServerLevel level,
		final WorldReagentRequirement requirement,
		final Set<BlockPos> reserved
	) {
		final int range = Mth.ceil(requirement.radius());
		final double radiusSquared = requirement.radius() * requirement.radius();
		final List<BlockPos> candidates = new ArrayList<>();
		final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
		for (int x = -range; x <= range; x++) {
			for (int y = -range; y <= range; y++) {
				for (int z = -range; z <= range; z++) {
					cursor.setWithOffset(this.worldPosition, x, y, z);
					if (BossRitualValidator.distanceSquared(this.worldPosition, cursor) > radiusSquared) {
						continue;
					}
					if (!level.isInWorldBounds(cursor) || !level.getWorldBorder().isWithinBounds(cursor)) {
						continue;
					}
					if (!level.hasChunkAt(cursor)) {
						return new CandidateScan(List.of(), BossRitualFailure.AREA_UNLOADED);
					}
					// Copied because the cursor is mutable and reused on every iteration.
					final BlockPos candidate = cursor.immutable();
					if (!reserved.contains(candidate)
						&& level.getBlockEntity(candidate) == null
						&& requirement.matches(level.getBlockState(candidate))
					) {
						candidates.add(candidate);
					}
				}
			}
		}
		return new CandidateScan(candidates, BossRitualFailure.NONE);
	}

	/**
	 * Returns LOST for a stale index, a count that no longer matches the requirement, a position
	 * listed twice, a block entity, or a non-matching block. It returns UNLOADED at the first
	 * unloaded position, so later groups are not checked on that tick.
	 */
	private BoundStatus validateBoundReagents(final ServerLevel level, final BossRitualDefinition definition) {
		final Set<BlockPos> seen = new HashSet<>();
		for (final BoundWorldReagent group : this.boundReagents) {
			if (group.requirementIndex() < 0 || group.requirementIndex() >= definition.worldReagents().size()) {
				return BoundStatus.LOST;
			}
			final WorldReagentRequirement requirement = definition.worldReagents().get(group.requirementIndex());
			if (group.positions().size() != requirement.count()) {
				return BoundStatus.LOST;
			}
			for (final BlockPos reagentPos : group.positions()) {
				if (!seen.add(reagentPos)) {
					return BoundStatus.LOST;
				}
				if (!level.hasChunkAt(reagentPos)) {
					return BoundStatus.UNLOADED;
				}
				if (level.getBlockEntity(reagentPos) != null || !requirement.matches(level.getBlockState(reagentPos))) {
					return BoundStatus.LOST;
				}
			}
		}
		return BoundStatus.READY;
	}

	/**
	 * Places the entity at the block's horizontal centre and bottom. Both box corners must be
	 * inside the build height and the box inside the border; unloaded chunks give AREA_UNLOADED
	 * and any collision gives SPAWN_OBSTRUCTED.
	 */
	private static BossRitualFailure validateSpawnVolume(
		final ServerLevel level,
		final EntityType<?> entityType,
		final BlockPos spawnPos
	) {
		final double x = spawnPos.getX() + 0.5;
		final double y = spawnPos.getY();
		final double z = spawnPos.getZ() + 0.5;
		final net.minecraft.world.phys.AABB bounds = entityType.getSpawnAABB(x, y, z);
		final BlockPos min = BlockPos.containing(bounds.minX, bounds.minY, bounds.minZ);
		final BlockPos max = BlockPos.containing(bounds.maxX, bounds.maxY, bounds.maxZ);
		if (!level.isInWorldBounds(min)
			|| !level.isInWorldBounds(max)
			|| !level.getWorldBorder().isWithinBounds(bounds)
		) {
			return BossRitualFailure.SPAWN_OBSTRUCTED;
		}
		if (!level.hasChunksAt(min, max)) {
			return BossRitualFailure.AREA_UNLOADED;
		}
		return level.noCollision(bounds) ? BossRitualFailure.NONE : BossRitualFailure.SPAWN_OBSTRUCTED;
	}

	/**
	 * A radius of zero or less turns the check off. The entity query uses a cube, then filters it
	 * to a sphere around the bottom centre, so with radius 32 an entity offset by (32, 32, 32)
	 * falls inside the cube but, at about 55 blocks, is not counted.
	 */
	private static boolean hasDuplicateBoss(
		final ServerLevel level,
		final EntityType<?> entityType,
		final BlockPos spawnPos,
		final double radius,
		@Nullable final UUID permittedEntityId
	) {
		if (radius <= 0.0D) {
			return false;
		}
		final Vec3 center = Vec3.atBottomCenterOf(spawnPos);
		final net.minecraft.world.phys.AABB area = new net.minecraft.world.phys.AABB(
			center.x - radius,
			center.y - radius,
			center.z - radius,
			center.x + radius,
			center.y + radius,
			center.z + radius
		);
		return !level.getEntities((Entity) null, area, entity ->
			entity.getType() == entityType
				&& entity.isAlive()
				&& entity.position().distanceToSqr(center) <= radius * radius
				&& (permittedEntityId == null || !permittedEntityId.equals(entity.getUUID()))
		).isEmpty();
	}

	/**
	 * Matches registry entries whose activator equals the item's id: none gives
	 * DEFINITION_UNAVAILABLE, and more than one gives INVALID_DEFINITION, so one item never starts
	 * an ambiguous ritual.
	 */
	private DefinitionLookup findDefinition(final ServerLevel level, final ItemStack activator) {
		final Registry<BossRitualDefinition> registry = ritualRegistry(level);
		if (registry == null) {
			return new DefinitionLookup(null, BossRitualFailure.DEFINITION_UNAVAILABLE);
		}
		final Identifier activatorId = BuiltInRegistries.ITEM.getKey(activator.getItem());
		final List<ResolvedRitual> matches = registry.entrySet().stream()
			.filter(entry -> entry.getValue().activator().equals(activatorId))
			.sorted(Comparator.comparing(entry -> entry.getKey().identifier().toString()))
			.map(entry -> new ResolvedRitual(entry.getKey().identifier(), entry.getValue()))
			.toList();
		if (matches.isEmpty()) {
			return new DefinitionLookup(null, BossRitualFailure.DEFINITION_UNAVAILABLE);
		}
		if (matches.size() != 1) {
			return new DefinitionLookup(null, BossRitualFailure.INVALID_DEFINITION);
		}
		return new DefinitionLookup(matches.getFirst(), BossRitualFailure.NONE);
	}

	@Nullable
	private BossRitualDefinition definition(final ServerLevel level) {
		final Registry<BossRitualDefinition> registry = ritualRegistry(level);
		return registry == null || this.ritualId == null ? null : registry.getOptional(this.ritualId).orElse(null);
	}

	@Nullable
	private static Registry<BossRitualDefinition> ritualRegistry(final ServerLevel level) {
		return level.registryAccess().lookup(BossRitualRegistries.BOSS_RITUALS).orElse(null);
	}

	/**
	 * The type must exist in the entity registry and carry the SUMMONABLE_BOSSES tag; otherwise
	 * the result is empty.
	 */
	private static java.util.Optional<EntityType<?>> resolveEntityType(final BossRitualDefinition definition) {
		return BuiltInRegistries.ENTITY_TYPE.getOptional(definition.entityType())
			.filter(type -> type.builtInRegistryHolder().is(BossRitualTags.SUMMONABLE_BOSSES));
	}

	/**
	 * A name-based UUID built from a fixed prefix plus the execution id, so the same execution id
	 * always yields the same boss UUID across reloads.
	 */
	private static UUID bossUuid(@Nullable final UUID executionId) {
		if (executionId == null) {
			return new UUID(0L, 0L);
		}
		return UUID.nameUUIDFromBytes(("arcane_realms:ritual_boss:" + executionId).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Syncs only on a real change, so a long stretch of unloaded reagents does not resend updates
	 * every tick.
	 */
	private void setPaused(final boolean value) {
		if (this.paused == value) {
			return;
		}
		this.paused = value;
		this.changedAndSync();
	}

	private void setAltarActive(final boolean active) {
		if (this.level == null) {
			return;
		}
		final BlockState state = this.getBlockState();
		if (state.hasProperty(RitualAltarBlock.ACTIVE) && state.getValue(RitualAltarBlock.ACTIVE) != active) {
			this.level.setBlock(this.worldPosition, state.setValue(RitualAltarBlock.ACTIVE, active), 3);
		}
	}

	/**
	 * Resets every execution field at once; completed picks a 12-tick pulse or none.
	 */
	private void clearExecution(final boolean completed) {
		this.phase = BossRitualPhase.INACTIVE;
		this.ritualId = null;
		this.visualProfile = null;
		this.executionId = null;
		this.initiatorId = null;
		this.pendingEntityId = null;
		this.elapsedTicks = 0;
		this.clientVisualElapsedTicks = 0.0F;
		this.durationTicks = 0;
		this.paused = false;
		this.boundReagents = List.of();
		this.visualPositions = List.of();
		this.completionPulseTicks = completed ? COMPLETION_PULSE_TICKS : 0;
	}

	private void changedAndSync() {
		this.setChanged();
		this.syncOnly();
	}

	/**
	 * Server only; sendBlockUpdated leads to getUpdatePacket, which carries the data from
	 * getUpdateTag.
	 */
	private void syncOnly() {
		if (this.level != null && !this.level.isClientSide()) {
			final BlockState state = this.getBlockState();
			this.level.sendBlockUpdated(this.worldPosition, state, state, 2);
		}
	}

	@Override
	protected void loadAdditional(final ValueInput input) {
		super.loadAdditional(input);
		this.phase = BossRitualPhase.byName(input.getStringOr(PHASE_KEY, ""));
		this.ritualId = parseIdentifier(input.getStringOr(RITUAL_ID_KEY, ""));
		this.visualProfile = parseIdentifier(input.getStringOr(VISUAL_PROFILE_KEY, ""));
		this.executionId = parseUuid(input.getStringOr(EXECUTION_ID_KEY, ""));
		this.initiatorId = parseUuid(input.getStringOr(INITIATOR_ID_KEY, ""));
		this.pendingEntityId = parseUuid(input.getStringOr(PENDING_ENTITY_ID_KEY, ""));
		this.elapsedTicks = Math.max(0, input.getIntOr(ELAPSED_TICKS_KEY, 0));
		this.durationTicks = Math.max(0, input.getIntOr(DURATION_TICKS_KEY, 0));
		this.paused = input.getBooleanOr(PAUSED_KEY, false);
		this.boundReagents = this.readBoundReagents(input);
		this.visualPositions = readPositions(input, VISUAL_POSITION_COUNT_KEY, VISUAL_POSITION_PREFIX);
		this.completionPulseTicks = Mth.clamp(input.getIntOr(COMPLETION_PULSE_KEY, 0), 0, COMPLETION_PULSE_TICKS);
		this.clientVisualElapsedTicks = this.elapsedTicks;
		if (
			this.phase != BossRitualPhase.INACTIVE
				&& (
					this.ritualId == null
						|| this.executionId == null
						|| this.durationTicks <= 0
						|| this.boundReagents.isEmpty()
				)
		) {
			this.clearExecution(false);
		}
	}

	@Override
	protected void saveAdditional(final ValueOutput output) {
		super.saveAdditional(output);
		output.putString(PHASE_KEY, this.phase.serializedName());
		output.putInt(COMPLETION_PULSE_KEY, this.completionPulseTicks);
		if (this.ritualId != null) {
			output.putString(RITUAL_ID_KEY, this.ritualId.toString());
		}
		if (this.visualProfile != null) {
			output.putString(VISUAL_PROFILE_KEY, this.visualProfile.toString());
		}
		if (this.executionId != null) {
			output.putString(EXECUTION_ID_KEY, this.executionId.toString());
		}
		if (this.initiatorId != null) {
			output.putString(INITIATOR_ID_KEY, this.initiatorId.toString());
		}
		if (this.pendingEntityId != null) {
			output.putString(PENDING_ENTITY_ID_KEY, this.pendingEntityId.toString());
		}
		output.putInt(ELAPSED_TICKS_KEY, this.elapsedTicks);
		output.putInt(DURATION_TICKS_KEY, this.durationTicks);
		output.putBoolean(PAUSED_KEY, this.paused);
		this.writeBoundReagents(output);
		writePositions(output, VISUAL_POSITION_COUNT_KEY, VISUAL_POSITION_PREFIX, this.visualPositions);
	}

	/**
	 * saveCustomOnly writes the same data as saveAdditional, so clients receive the full ritual
	 * state that the visual getters read.
	 */
	@Override
	public CompoundTag getUpdateTag(final HolderLookup.Provider registries) {
		return this.saveCustomOnly(registries);
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	/**
	 * The group count is capped at MAX_REQUIREMENTS; groups with a negative index or no positions
	 * are dropped, which can leave the list empty and clear the execution in loadAdditional.
	 */
	private List<BoundWorldReagent> readBoundReagents(final ValueInput input) {
		final int groupCount = Mth.clamp(input.getIntOr(BOUND_GROUP_COUNT_KEY, 0), 0, BossRitualDefinition.MAX_REQUIREMENTS);
		final List<BoundWorldReagent> groups = new ArrayList<>();
		for (int group = 0; group < groupCount; group++) {
			final int requirement = input.getIntOr(BOUND_REQUIREMENT_PREFIX + group, -1);
			final List<BlockPos> positions = readPositions(
				input,
				BOUND_POSITION_COUNT_PREFIX + group,
				BOUND_POSITION_PREFIX + group + "_"
			);
			if (requirement >= 0 && !positions.isEmpty()) {
				groups.add(new BoundWorldReagent(requirement, positions));
			}
		}
		return List.copyOf(groups);
	}

	/**
	 * Keys are numbered per group: group 1 writes BoundRequirement1, BoundPositionCount1 and
	 * BoundPosition1_0, BoundPosition1_1, and so on.
	 */
	private void writeBoundReagents(final ValueOutput output) {
		output.putInt(BOUND_GROUP_COUNT_KEY, this.boundReagents.size());
		for (int group = 0; group < this.boundReagents.size(); group++) {
			final BoundWorldReagent bound = this.boundReagents.get(group);
			output.putInt(BOUND_REQUIREMENT_PREFIX + group, bound.requirementIndex());
			writePositions(output, BOUND_POSITION_COUNT_PREFIX + group, BOUND_POSITION_PREFIX + group + "_", bound.positions());
		}
	}

	private static List<BlockPos> readPositions(
		final ValueInput input,
		final String countKey,
		final String valuePrefix
	) {
		// The count is clamped to 0–64, so a corrupt or oversized count cannot create a huge list.
		final int count = Mth.clamp(input.getIntOr(countKey, 0), 0, MAX_BOUND_POSITIONS);
		final List<BlockPos> positions = new ArrayList<>(count);
		for (int index = 0; index < count; index++) {
			positions.add(BlockPos.of(input.getLongOr(valuePrefix + index, BlockPos.ZERO.asLong())));
		}
		return List.copyOf(positions);
	}

	private static void writePositions(
		final ValueOutput output,
		final String countKey,
		final String valuePrefix,
		final List<BlockPos> positions
	) {
		// Positions past the 64th are not written.
		final int count = Math.min(positions.size(), MAX_BOUND_POSITIONS);
		output.putInt(countKey, count);
		for (int index = 0; index < count; index++) {
			output.putLong(valuePrefix + index, positions.get(index).asLong());
		}
	}

	/**
	 * Blank gives null, and tryParse also gives null for malformed text.
	 */
	@Nullable
	private static Identifier parseIdentifier(final String value) {
		return value.isBlank() ? null : Identifier.tryParse(value);
	}

	/**
	 * Malformed text gives null instead of throwing, so one bad saved value does not stop the
	 * load.
	 */
	@Nullable
	private static UUID parseUuid(final String value) {
		if (value.isBlank()) {
			return null;
		}
		try {
			return UUID.fromString(value);
		} catch (final IllegalArgumentException ignored) {
			return null;
		}
	}

	/**
	 * READY: every bound block is present; UNLOADED: a bound block's chunk is not loaded; LOST: a
	 * binding is invalid or a block no longer matches.
	 */
	private enum BoundStatus {
		READY,
		UNLOADED,
		LOST
	}

	private record ResolvedRitual(Identifier id, BossRitualDefinition definition) {
	}

	/**
	 * The ritual is null whenever the failure is not NONE.
	 */
	private record DefinitionLookup(@Nullable ResolvedRitual ritual, BossRitualFailure failure) {
		@Nullable
		public ResolvedRitual ritual() {
			return this.ritual;
		}
	}

	private record CandidateScan(List<BlockPos> candidates, BossRitualFailure failure) {
	}

	private record SelectionResult(
		List<BoundWorldReagent> bound,
		List<BlockPos> visualPositions,
		BossRitualFailure failure
	) {
	}

	/**
	 * Position and prior state of a removed reagent block, kept for rollback.
	 */
	private record BlockSnapshot(BlockPos pos, BlockState state) {
	}
}
