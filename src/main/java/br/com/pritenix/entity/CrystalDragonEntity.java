/*
 * Runs a persistent mob through a four-state encounter cycle: sleeping, waking, awake, lying down,
 * then back to sleeping. Transitions depend on whether a living, non-spectator, non-creative
 * player is within 24 blocks. The current state and the game time it began are synced entity data,
 * so any side can derive the elapsed animation tick from the level clock. Each server AI step runs
 * the state machine after the parent step. Saving stores the state plus a per-state normalised
 * elapsed tick, and loading rebuilds the start time from it. Hurt and death ticks map the entity's
 * countdown and count-up fields onto animation lengths.
 */
package br.com.pritenix.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class CrystalDragonEntity extends PathfinderMob {
    public static final double WAKE_RANGE = 24.0D;
    public static final int IDLE_DURATION_TICKS = 160;
    public static final int SLEEP_DURATION_TICKS = IDLE_DURATION_TICKS;
    public static final int WAKE_UP_DURATION_TICKS = 100;
    public static final int WAKE_ROAR_TICK = 60;
    public static final int LIE_DOWN_DURATION_TICKS = 80;
    public static final int HURT_DURATION_TICKS = 10;
    public static final int DEATH_DURATION_TICKS = 20;

    private static final String ENCOUNTER_STATE_TAG = "EncounterState";
    private static final String ENCOUNTER_STATE_TICK_TAG = "EncounterStateTick";

    /**
     * Comparing squared distances avoids a square root per player.
     */
    private static final double WAKE_RANGE_SQUARED = WAKE_RANGE * WAKE_RANGE;

    private static final EntityDataAccessor<Integer> ENCOUNTER_STATE =
            SynchedEntityData.defineId(CrystalDragonEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> ENCOUNTER_STATE_START_GAME_TIME =
            SynchedEntityData.defineId(CrystalDragonEntity.class, EntityDataSerializers.LONG);

    public CrystalDragonEntity(EntityType<? extends CrystalDragonEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        // The start time is defined as 0 and then overwritten here with the creation time, so a
        // new dragon's sleep animation starts at tick 0.
        entityData.set(ENCOUNTER_STATE_START_GAME_TIME, level.getGameTime());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(ENCOUNTER_STATE, EncounterState.SLEEPING.id());
        builder.define(ENCOUNTER_STATE_START_GAME_TIME, 0L);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Looking around is gated on AWAKE, so the dragon keeps still in every other state.
        goalSelector.addGoal(1, new RandomLookAroundGoal(this) {
            @Override
            public boolean canUse() {
                return isAwake() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return isAwake() && super.canContinueToUse();
            }
        });
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // The encounter runs after the parent step, so the pose hold applies last within this
        // method.
        tickEncounter(level);
    }

    private void tickEncounter(ServerLevel level) {
        EncounterState state = getEncounterState();
        int animationTick = getEncounterAnimationTick();
        boolean playerInRange = hasTriggeringPlayer(level);

        switch (state) {
            // AWAKE is the only state that does not call `holdEncounterPose`.
            case SLEEPING -> {
                holdEncounterPose();
                if (playerInRange) {
                    beginEncounterState(EncounterState.WAKING);
                }
            }
            case WAKING -> {
                holdEncounterPose();
                // An exact match means the roar plays only on the step where elapsed equals 60.
                if (animationTick == WAKE_ROAR_TICK) {
                    playWakeRoar(level);
                }
                // Leaving range does not interrupt waking. After 100 ticks the state becomes
                // AWAKE, and on the next step AWAKE switches to LYING_DOWN if no player is near.
                if (animationTick >= WAKE_UP_DURATION_TICKS) {
                    beginEncounterState(EncounterState.AWAKE);
                }
            }
            case AWAKE -> {
                if (!playerInRange) {
                    beginEncounterState(EncounterState.LYING_DOWN);
                }
            }
            case LYING_DOWN -> {
                holdEncounterPose();
                // Lying down also runs its full 80 ticks even if a player returns; SLEEPING then
                // wakes on its next step.
                if (animationTick >= LIE_DOWN_DURATION_TICKS) {
                    beginEncounterState(EncounterState.SLEEPING);
                }
            }
        }
    }

    private boolean hasTriggeringPlayer(ServerLevel level) {
        for (Player player : level.players()) {
            if (player.isAlive()
                    && !player.isSpectator()
                    && !player.isCreative()
                    && distanceToSqr(player) <= WAKE_RANGE_SQUARED) {
                return true;
            }
        }
        return false;
    }

    private void holdEncounterPose() {
        getNavigation().stop();
        setTarget(null);
        // Horizontal motion is zeroed but vertical velocity is kept, so falling is not stopped.
        setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
    }

    private void playWakeRoar(ServerLevel level) {
        level.playSound(
                null,
                getX(),
                getY(0.72D),
                getZ(),
                SoundEvents.ENDER_DRAGON_GROWL,
                SoundSource.HOSTILE,
                4.0F,
                0.72F + getRandom().nextFloat() * 0.08F
        );
    }

    private void beginEncounterState(EncounterState state) {
        entityData.set(ENCOUNTER_STATE, state.id());
        // Resetting the start time makes the animation tick restart at 0 for the new state.
        entityData.set(ENCOUNTER_STATE_START_GAME_TIME, level().getGameTime());
    }

    public EncounterState getEncounterState() {
        return EncounterState.fromId(entityData.get(ENCOUNTER_STATE));
    }

    public int getEncounterAnimationTick() {
        // A start time ahead of the clock gives 0, and the cap keeps the int cast from
        // overflowing.
        long elapsed = Math.max(0L, level().getGameTime() - entityData.get(ENCOUNTER_STATE_START_GAME_TIME));
        return (int) Math.min(elapsed, Integer.MAX_VALUE);
    }

    public float getEncounterAnimationTick(float partialTick) {
        float tick = Math.max(0.0F, getEncounterAnimationTick() + partialTick);
        int duration = getEncounterState().durationTicks();
        // Only non-looping states clamp. For example, WAKING at 105 elapsed plus 0.5 returns 100,
        // while SLEEPING keeps counting.
        return getEncounterState().loops() ? tick : Math.min(tick, duration);
    }

    public float getHurtAnimationTick(float partialTick) {
        if (hurtTime <= 0) {
            return 0.0F;
        }
        // Rises as `hurtTime` drops: `hurtTime` 7 with partial 0.5 gives 10 - 6.5 = 3.5, clamped
        // to 0–10.
        return Mth.clamp((float) HURT_DURATION_TICKS - (hurtTime - partialTick), 0.0F, HURT_DURATION_TICKS);
    }

    public float getDeathAnimationTick(float partialTick) {
        if (deathTime <= 0) {
            return 0.0F;
        }
        // For example, `deathTime` 5 with partial 0.4 gives 5.4, capped at 20.
        return Mth.clamp(deathTime + partialTick, 0.0F, DEATH_DURATION_TICKS);
    }

    public boolean isAwake() {
        return getEncounterState() == EncounterState.AWAKE;
    }

    @Override
    public void addAdditionalSaveData(ValueOutput nbt) {
        super.addAdditionalSaveData(nbt);
        EncounterState state = getEncounterState();
        int encounterTick = getEncounterAnimationTick();
        // A looping state saves its position within the loop (SLEEPING at 350 saves 30). A
        // finished WAKING at 130 saves 100, so after loading it transitions on the next step.
        if (state.loops()) {
            encounterTick = encounterTick % state.durationTicks();
        } else {
            encounterTick = Mth.clamp(encounterTick, 0, state.durationTicks());
        }
        nbt.putInt(ENCOUNTER_STATE_TAG, state.id());
        nbt.putInt(ENCOUNTER_STATE_TICK_TAG, encounterTick);
    }

    @Override
    public void readAdditionalSaveData(ValueInput nbt) {
        super.readAdditionalSaveData(nbt);
        EncounterState state = EncounterState.fromId(nbt.getIntOr(ENCOUNTER_STATE_TAG, EncounterState.SLEEPING.id()));
        // A missing tag loads as SLEEPING at tick 0. The start time is set back by the saved tick
        // so elapsed time resumes where it was saved.
        int encounterTick = Mth.clamp(nbt.getIntOr(ENCOUNTER_STATE_TICK_TAG, 0), 0, state.durationTicks());
        entityData.set(ENCOUNTER_STATE, state.id());
        entityData.set(ENCOUNTER_STATE_START_GAME_TIME, level().getGameTime() - encounterTick);
    }

    /**
     * The ids are the synced and saved values, so renumbering changes how existing saves load.
     * `durationTicks` is the loop length for looping states and the end point otherwise.
     */
    public enum EncounterState {
        SLEEPING(0, SLEEP_DURATION_TICKS, true),
        WAKING(1, WAKE_UP_DURATION_TICKS, false),
        AWAKE(2, IDLE_DURATION_TICKS, true),
        LYING_DOWN(3, LIE_DOWN_DURATION_TICKS, false);

        private final int id;
        private final int durationTicks;
        private final boolean loops;

        EncounterState(int id, int durationTicks, boolean loops) {
            this.id = id;
            this.durationTicks = durationTicks;
            this.loops = loops;
        }

        public int id() {
            return id;
        }

        public int durationTicks() {
            return durationTicks;
        }

        public boolean loops() {
            return loops;
        }

        /**
         * Any unknown id falls back to SLEEPING.
         */
        public static EncounterState fromId(int id) {
            for (EncounterState state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return SLEEPING;
        }
    }

}
