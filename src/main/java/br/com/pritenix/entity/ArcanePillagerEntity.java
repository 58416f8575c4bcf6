/*
 * Drives a spell-casting pillager boss that shows a boss bar and fights with three timed spells
 * instead of a crossbow. On the server, ArcaneSpellGoal asks selectSpell for a spell that suits
 * the target's distance and the cooldowns, then runs it tick by tick: startSpellCast broadcasts a
 * status byte, spawnCastParticles shows the charge, and releaseSpell fires at the pattern's
 * release tick. When the cast ends, finishSpell sets the next cooldowns and cancelSpellCast clears
 * the client timers. On the client, handleEntityEvent starts a countdown from each status byte,
 * and the progress getters turn that countdown into a 0..1 animation value.
 * ArcaneCombatMovementGoal keeps the pillager between 7 and 12 blocks from its target while no
 * spell is being cast.
 */
package br.com.pritenix.entity;

import br.com.pritenix.item.ArcaneWandItem;
import br.com.pritenix.neoforge.registry.NeoForgeItems;

import java.util.EnumSet;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class ArcanePillagerEntity extends Pillager {
    public static final double MAX_HEALTH = 150.0D;
    public static final double VEIL_COMMANDER_MAX_HEALTH = 150.0D;
    /**
     * Each duration is how long the spell goal stays active and how long the client animation
     * runs. Each release tick is the cast tick on which the spell actually fires, so a crystal
     * shot fires on tick 12 and then winds down for 6 more ticks.
     */
    public static final int CRYSTAL_SHOT_DURATION_TICKS = 18;
    public static final int CRYSTAL_SHOT_RELEASE_TICK = 12;
    public static final int FIREBALL_DURATION_TICKS = 30;
    public static final int FIREBALL_RELEASE_TICK = 21;
    public static final int AQUA_WHIP_DURATION_TICKS = 22;
    public static final int AQUA_WHIP_RELEASE_TICK = 14;

    /**
     * Custom entity event ids sent by broadcastEntityEvent and matched in handleEntityEvent; any
     * other id goes to the superclass.
     */
    private static final byte CRYSTAL_SHOT_STATUS = 72;
    private static final byte FIREBALL_STATUS = 73;
    private static final byte AQUA_WHIP_STATUS = 74;
    private static final byte CANCEL_CAST_STATUS = 75;
    /**
     * Ranges are stored squared so they can be compared with distanceToSqr directly. For example,
     * 6 blocks is 36.
     */
    private static final double CRYSTAL_MIN_RANGE_SQUARED = 6.0D * 6.0D;
    private static final double CRYSTAL_MAX_RANGE_SQUARED = 24.0D * 24.0D;
    private static final double FIREBALL_MIN_RANGE_SQUARED = 7.0D * 7.0D;
    private static final double FIREBALL_MAX_RANGE_SQUARED = 22.0D * 22.0D;
    /**
     * 5.5 squared is 30.25. Whip range and crystal range do not overlap, so a target between 5.5
     * and 6 blocks away gets no spell at all.
     */
    private static final double AQUA_WHIP_MAX_RANGE_SQUARED = 5.5D * 5.5D;
    private static final float CRYSTAL_PROJECTILE_SPEED = 1.25F;
    private static final float CRYSTAL_PROJECTILE_DIVERGENCE = 0.10F;
    private static final float FIREBALL_PROJECTILE_SPEED = 0.95F;
    private static final float FIREBALL_PROJECTILE_DIVERGENCE = 0.0F;

    /**
     * Synced to clients so the commander flag is known on both sides. It is also saved as
     * "VeilCommander".
     */
    private static final EntityDataAccessor<Boolean> VEIL_COMMANDER = SynchedEntityData.defineId(ArcanePillagerEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Built in a field initializer, so the name it holds is the display name at construction time.
     * customServerAiStep resets the name every tick, which picks up a custom name set later.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(this.getUUID(), this.getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    private boolean dungeonBossBarVisible = true;
    /**
     * Server-side tick counters. Each one counts down by one per AI step and stops at 0, and a
     * spell is only picked when the relevant counters are 0.
     */
    private int globalSpellCooldown;
    private int crystalShotCooldown;
    /**
     * Non-zero starting values delay the first fireball by 40 ticks and the first whip by 20
     * ticks. The crystal shot has no such delay, so it is the only spell that can be used at once.
     */
    private int fireballCooldown = 40;
    private int aquaWhipCooldown = 20;
    /**
     * Client-only animation countdowns, set from the entity events and decremented in aiStep on
     * the client.
     */
    private int clientCrystalShotTicks;
    private int clientFireballTicks;
    private int clientAquaWhipTicks;

    public ArcanePillagerEntity(EntityType<? extends ArcanePillagerEntity> entityType, Level world) {
        super(entityType, world);
        // The entity cannot pick up loot, and it is never despawned for being far from players.
        this.setCanPickUpLoot(false);
        this.setPersistenceRequired();
        this.bossBar.setDarkenScreen(false);
        this.bossBar.setCreateWorldFog(false);
    }

    /**
     * Builds on the pillager attribute set and replaces max health with 150.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Pillager.createAttributes()
                .add(Attributes.MAX_HEALTH, MAX_HEALTH);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(VEIL_COMMANDER, false);
    }

    public boolean isVeilCommander() {
        return this.entityData.get(VEIL_COMMANDER);
    }

    /**
     * Turning the flag on also raises the attributes and refills health to the new maximum.
     * Turning it off only clears the flag and leaves attributes and name as they are.
     */
    public void setVeilCommander(boolean commander) {
        this.entityData.set(VEIL_COMMANDER, commander);
        if (commander) {
            this.applyCommanderAttributes(true);
            this.setCustomName(Component.translatable("entity.arcane_realms.veil_commander"));
        }
    }

    /**
     * restoreHealth is false when loading a save, so the stored health is kept rather than reset
     * to full.
     */
    private void applyCommanderAttributes(boolean restoreHealth) {
        this.setBaseAttribute(Attributes.MAX_HEALTH, VEIL_COMMANDER_MAX_HEALTH);
        this.setBaseAttribute(Attributes.MOVEMENT_SPEED, 0.32D);
        this.setBaseAttribute(Attributes.FOLLOW_RANGE, 32.0D);
        this.setBaseAttribute(Attributes.KNOCKBACK_RESISTANCE, 0.4D);
        if (restoreHealth) {
            this.setHealth((float) VEIL_COMMANDER_MAX_HEALTH);
        }
    }

    /**
     * Attributes missing from this entity are silently skipped.
     */
    private void setBaseAttribute(Holder<Attribute> attribute, double value) {
        AttributeInstance instance = this.getAttribute(attribute);
        if (instance != null) {
            instance.setBaseValue(value);
        }
    }

    /**
     * super.registerGoals is not called, so only these goals run. ArcaneSpellGoal at priority 2
     * outranks the movement goal at 3 and takes its MOVE and LOOK flags while a spell is being
     * cast.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ArcaneSpellGoal(this));
        this.goalSelector.addGoal(3, new ArcaneCombatMovementGoal(this));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // A mob that hurt this entity becomes the target before any player. Otherwise the nearest
        // player becomes the target, with the true argument requiring the player to be visible.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    protected void customServerAiStep(ServerLevel serverLevel) {
        super.customServerAiStep(serverLevel);
        if (this.level().isClientSide()) {
            return;
        }

        // Cooldowns count down here, once per server AI step, rather than inside the goals, so
        // they keep falling even while no goal is running.
        this.globalSpellCooldown = decrement(this.globalSpellCooldown);
        this.crystalShotCooldown = decrement(this.crystalShotCooldown);
        this.fireballCooldown = decrement(this.fireballCooldown);
        this.aquaWhipCooldown = decrement(this.aquaWhipCooldown);

        this.bossBar.setName(this.getDisplayName());
        // Health as a fraction of max, clamped for the bar. For example, 75 of 150 gives 0.5.
        this.bossBar.setProgress(Mth.clamp(this.getHealth() / this.getMaxHealth(), 0.0F, 1.0F));

        // Commander aura: every 10 ticks, 3 particles spawn around the body. They are soul fire
        // flames on multiples of 20 and witch particles on the ticks between.
        if (this.isVeilCommander() && this.tickCount % 10 == 0 && this.level() instanceof ServerLevel serverWorld) {
            serverWorld.sendParticles(this.tickCount % 20 == 0 ? ParticleTypes.SOUL_FIRE_FLAME : ParticleTypes.WITCH,
                    this.getX(), this.getY(0.58D), this.getZ(), 3, 0.52D, 0.48D, 0.52D, 0.01D);
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // The animation timers exist only on the client, and the server never sets them.
        if (this.level().isClientSide()) {
            this.clientCrystalShotTicks = decrement(this.clientCrystalShotTicks);
            this.clientFireballTicks = decrement(this.clientFireballTicks);
            this.clientAquaWhipTicks = decrement(this.clientAquaWhipTicks);
        }
    }

    @Override
    public void handleEntityEvent(byte status) {
        // Starting any cast first clears all three timers, so only one spell animation runs at a
        // time. The cancel status only clears them.
        if (status == CRYSTAL_SHOT_STATUS) {
            this.clearClientCastTimers();
            this.clientCrystalShotTicks = CRYSTAL_SHOT_DURATION_TICKS;
        } else if (status == FIREBALL_STATUS) {
            this.clearClientCastTimers();
            this.clientFireballTicks = FIREBALL_DURATION_TICKS;
        } else if (status == AQUA_WHIP_STATUS) {
            this.clearClientCastTimers();
            this.clientAquaWhipTicks = AQUA_WHIP_DURATION_TICKS;
        } else if (status == CANCEL_CAST_STATUS) {
            this.clearClientCastTimers();
        } else {
            super.handleEntityEvent(status);
        }
    }

    /**
     * Animation progress from 0 to 1, using the partial tick so rendering is smooth between ticks.
     */
    public float getCrystalShotProgress(float tickDelta) {
        return progress(this.clientCrystalShotTicks, CRYSTAL_SHOT_DURATION_TICKS, tickDelta);
    }

    public float getFireballProgress(float tickDelta) {
        return progress(this.clientFireballTicks, FIREBALL_DURATION_TICKS, tickDelta);
    }

    public float getAquaWhipProgress(float tickDelta) {
        return progress(this.clientAquaWhipTicks, AQUA_WHIP_DURATION_TICKS, tickDelta);
    }

    @Override
    protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance localDifficulty) {
        // super is not called, so the main hand gets the wand and no crossbow.
        this.ensureArcaneWandEquipped();
    }

    /**
     * Replaces the main-hand item unless it is already the wand. The drop chance is set to 0 in
     * every case, so the wand is never dropped.
     */
    public void ensureArcaneWandEquipped() {
        if (!this.getMainHandItem().is(NeoForgeItems.ARCANE_WAND.get())) {
            this.setItemInHand(InteractionHand.MAIN_HAND, NeoForgeItems.ARCANE_WAND.get().getDefaultInstance());
        }
        this.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    }

    @Override
    public void addAdditionalSaveData(ValueOutput nbt) {
        super.addAdditionalSaveData(nbt);
        nbt.putBoolean("VeilCommander", this.isVeilCommander());
        nbt.putBoolean("DungeonBossBarVisible", this.dungeonBossBarVisible);
    }

    @Override
    public void readAdditionalSaveData(ValueInput nbt) {
        super.readAdditionalSaveData(nbt);
        // Missing keys fall back to a regular pillager and a visible boss bar.
        boolean commander = nbt.getBooleanOr("VeilCommander", false);
        // The flag is written directly instead of through setVeilCommander, because that method
        // would refill health to the maximum and undo saved damage.
        this.entityData.set(VEIL_COMMANDER, commander);
        if (commander) {
            this.applyCommanderAttributes(false);
            this.setCustomName(Component.translatable("entity.arcane_realms.veil_commander"));
        }
        this.dungeonBossBarVisible = nbt.getBooleanOr("DungeonBossBarVisible", true);
        this.bossBar.setVisible(this.dungeonBossBarVisible);
    }

    public void setDungeonBossBarVisible(boolean visible) {
        this.dungeonBossBarVisible = visible;
        this.bossBar.setVisible(visible);
    }

    /**
     * Puts the boss back to a fresh encounter state. It broadcasts a cast cancel, sets cooldowns
     * so that the crystal shot and the global cooldown are ready first (20 ticks), then the whip
     * (30), then the fireball (50), stops pathing and drops the target.
     */
    public void resetDungeonEncounterState() {
        this.cancelSpellCast();
        this.globalSpellCooldown = 20;
        this.crystalShotCooldown = 20;
        this.fireballCooldown = 50;
        this.aquaWhipCooldown = 30;
        this.clearClientCastTimers();
        this.getNavigation().stop();
        this.setTarget(null);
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

    @Override
    protected boolean shouldDropLoot(ServerLevel serverLevel) {
        // A Veil Commander never drops loot. Other instances follow the normal rules.
        return !this.isVeilCommander() && super.shouldDropLoot(serverLevel);
    }

    private static int decrement(int value) {
        return value > 0 ? value - 1 : 0;
    }

    /**
     * Remaining ticks become elapsed progress. For a crystal shot (duration 18), 9 ticks left at
     * tickDelta 0.5 gives 1 - 8.5/18 ≈ 0.53. Zero or negative remaining ticks give 0, meaning no
     * animation.
     */
    private static float progress(int remainingTicks, int duration, float tickDelta) {
        return remainingTicks <= 0 ? 0.0F : Mth.clamp(1.0F - (((float) remainingTicks - tickDelta) / (float) duration), 0.0F, 1.0F);
    }

    private void clearClientCastTimers() {
        this.clientCrystalShotTicks = 0;
        this.clientFireballTicks = 0;
        this.clientAquaWhipTicks = 0;
    }

    /**
     * Checked in a fixed order: whip at close range, then fireball, then crystal shot. At 10
     * blocks (100 squared), the fireball wins if its cooldown is 0, and otherwise the crystal shot
     * is used. At 6.5 blocks (42.25), the target is below the fireball minimum of 49, so only the
     * crystal shot can apply.
     */
    private SpellPattern selectSpell(LivingEntity target) {
        if (this.globalSpellCooldown > 0 || !this.getSensing().hasLineOfSight(target)) {
            return SpellPattern.NONE;
        }

        double distanceSquared = this.distanceToSqr(target);
        if (distanceSquared <= AQUA_WHIP_MAX_RANGE_SQUARED && this.aquaWhipCooldown <= 0) {
            return SpellPattern.AQUA_WHIP;
        }
        if (distanceSquared >= FIREBALL_MIN_RANGE_SQUARED
                && distanceSquared <= FIREBALL_MAX_RANGE_SQUARED
                && this.fireballCooldown <= 0) {
            return SpellPattern.FIREBALL;
        }
        if (distanceSquared >= CRYSTAL_MIN_RANGE_SQUARED
                && distanceSquared <= CRYSTAL_MAX_RANGE_SQUARED
                && this.crystalShotCooldown <= 0) {
            return SpellPattern.CRYSTAL_SHOT;
        }

        return SpellPattern.NONE;
    }

    /**
     * Sends the pattern's status byte to clients so the animation starts together with the server
     * cast. Fireball and whip each have their own sound, and every other pattern uses the evoker
     * cast sound. Fireball and crystal get a slightly randomised pitch, and the whip uses a fixed
     * pitch.
     */
    private void startSpellCast(SpellPattern pattern) {
        if (this.level() instanceof ServerLevel world) {
            world.broadcastEntityEvent(this, pattern.status());
            world.playSound(null, this.getX(), this.getY(0.68D), this.getZ(),
                    pattern == SpellPattern.FIREBALL ? SoundEvents.EVOKER_PREPARE_ATTACK
                            : pattern == SpellPattern.AQUA_WHIP ? SoundEvents.PLAYER_SPLASH : SoundEvents.EVOKER_CAST_SPELL,
                    SoundSource.HOSTILE,
                    pattern == SpellPattern.FIREBALL ? 1.0F : 0.82F,
                    pattern == SpellPattern.AQUA_WHIP ? 0.82F : 1.02F + this.random.nextFloat() * 0.10F);
        }
    }

    private void cancelSpellCast() {
        if (this.level() instanceof ServerLevel world) {
            world.broadcastEntityEvent(this, CANCEL_CAST_STATUS);
        }
    }

    /**
     * charge rises from 0 to 1 as castTicks approaches the release tick, and stays at 1
     * afterwards. For a crystal shot at castTicks 6 with release tick 12, charge is 0.5 and the
     * ring radius is 0.24.
     */
    private void spawnCastParticles(ServerLevel world, SpellPattern pattern, int castTicks) {
        Vec3 origin = this.getWandCastOrigin();
        float charge = Mth.clamp((float) castTicks / (float) pattern.releaseTick(), 0.0F, 1.0F);

        if (pattern == SpellPattern.CRYSTAL_SHOT && castTicks % 2 == 0) {
            double radius = 0.12D + (charge * 0.24D);
            // Eight points 45 degrees apart form a ring in the world X–Y plane at the origin's Z.
            // The ring rotates 0.18 radians per cast tick, and particle types alternate between
            // points.
            for (int index = 0; index < 8; index++) {
                double angle = (Math.PI * index / 4.0D) + (castTicks * 0.18D);
                world.sendParticles(index % 2 == 0 ? ParticleTypes.ENCHANT : ParticleTypes.WITCH,
                        origin.x + Math.cos(angle) * radius,
                        origin.y + Math.sin(angle) * radius,
                        origin.z,
                        1,
                        0.0D,
                        0.0D,
                        0.0D,
                        0.0D);
            }
        } else if (pattern == SpellPattern.FIREBALL) {
            // The fireball sends particles every tick. Their spread narrows from 0.22 to 0.12 as
            // charge grows, so the flames seem to gather before release, and every third tick uses
            // smoke instead of flame.
            double spread = 0.22D - (charge * 0.10D);
            world.sendParticles(castTicks % 3 == 0 ? ParticleTypes.SMOKE : ParticleTypes.FLAME,
                    origin.x,
                    origin.y,
                    origin.z,
                    4,
                    spread,
                    spread,
                    spread,
                    0.025D);
        } else if (pattern == SpellPattern.AQUA_WHIP && castTicks % 2 == 0) {
            world.sendParticles(ParticleTypes.SPLASH,
                    origin.x,
                    origin.y,
                    origin.z,
                    8,
                    0.18D + (charge * 0.16D),
                    0.12D,
                    0.18D + (charge * 0.16D),
                    0.08D);
            world.sendParticles(ParticleTypes.BUBBLE,
                    origin.x,
                    origin.y,
                    origin.z,
                    4,
                    0.12D,
                    0.10D,
                    0.12D,
                    0.035D);
        }
    }

    /**
     * Returns whether a spell was actually fired. false makes finishSpell use the short retry
     * cooldowns instead of the full ones.
     */
    private boolean releaseSpell(LivingEntity target, SpellPattern pattern) {
        return switch (pattern) {
            case CRYSTAL_SHOT -> this.releaseCrystalShot(target);
            case FIREBALL -> this.releaseFireball(target);
            case AQUA_WHIP -> this.releaseAquaWhip(target);
            case NONE -> false;
        };
    }

    private boolean releaseCrystalShot(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel world) || !target.isAlive()) {
            return false;
        }

        // Aims at the eyes plus 0.35 of the target's current velocity, as a small lead for moving
        // targets.
        Vec3 targetPoint = target.getEyePosition().add(target.getDeltaMovement().scale(0.35D));
        // If lockOnTarget reports false, the shot is abandoned and counts as not released.
        if (!MobAttackFacing.lockOnTarget(this, target)) {
            return false;
        }

        Vec3 origin = this.getWandCastOrigin();
        Vec3 direction = targetPoint.subtract(origin);
        // A near-zero direction, with the target effectively at the cast origin, cannot be used as
        // a shot direction, so the release is refused.
        if (direction.lengthSqr() < 0.000001D) {
            return false;
        }

        ArcaneCrystalProjectileEntity projectile = new ArcaneCrystalProjectileEntity(this, world);
        projectile.setPos(origin.x, origin.y, origin.z);
        projectile.shoot(direction.x, direction.y, direction.z, CRYSTAL_PROJECTILE_SPEED, CRYSTAL_PROJECTILE_DIVERGENCE);
        // If the world rejects the projectile, no effects play and the cast counts as failed.
        if (!world.addFreshEntity(projectile)) {
            return false;
        }

        world.sendParticles(ParticleTypes.END_ROD, origin.x, origin.y, origin.z, 12, 0.18D, 0.18D, 0.18D, 0.05D);
        world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 0.9F, 1.18F + this.random.nextFloat() * 0.12F);
        return true;
    }

    private boolean releaseFireball(LivingEntity target) {
        if (!(this.level() instanceof ServerLevel world) || !target.isAlive()) {
            return false;
        }

        // The fireball leads further than the crystal, using 0.65 of the target's velocity,
        // because it travels more slowly (0.95 against 1.25). It has zero divergence.
        Vec3 targetPoint = target.getEyePosition().add(target.getDeltaMovement().scale(0.65D));
        if (!MobAttackFacing.lockOnTarget(this, target)) {
            return false;
        }

        Vec3 origin = this.getWandCastOrigin();
        Vec3 direction = targetPoint.subtract(origin);
        if (direction.lengthSqr() < 0.000001D) {
            return false;
        }

        ArcaneFireballProjectileEntity projectile = new ArcaneFireballProjectileEntity(this, world);
        projectile.setPos(origin.x, origin.y, origin.z);
        projectile.shoot(direction.x, direction.y, direction.z, FIREBALL_PROJECTILE_SPEED, FIREBALL_PROJECTILE_DIVERGENCE);
        if (!world.addFreshEntity(projectile)) {
            return false;
        }

        world.sendParticles(ParticleTypes.FLAME, origin.x, origin.y, origin.z, 18, 0.24D, 0.24D, 0.24D, 0.07D);
        world.playSound(null, origin.x, origin.y, origin.z, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.0F, 0.88F + this.random.nextFloat() * 0.10F);
        return true;
    }

    private boolean releaseAquaWhip(LivingEntity target) {
        // The whip needs no aim vector. It only requires the facing check and a successful spawn
        // of the AquaWhipEntity.
        if (!(this.level() instanceof ServerLevel world) || !target.isAlive() || !MobAttackFacing.lockOnTarget(this, target)) {
            return false;
        }

        AquaWhipEntity whip = new AquaWhipEntity(this, world);
        if (!world.addFreshEntity(whip)) {
            return false;
        }

        // Casting the whip also puts out fire on the caster.
        this.clearFire();
        world.playSound(null, this.getX(), this.getY(0.45D), this.getZ(), SoundEvents.PLAYER_SPLASH, SoundSource.HOSTILE, 1.0F, 1.02F);
        return true;
    }

    /**
     * A cast that never fired still costs 8 global ticks and 12 ticks on that spell, so the same
     * spell is not retried at once. Full cooldowns are random within a range and shortened for a
     * commander.
     */
    private void finishSpell(SpellPattern pattern, boolean released) {
        if (!released) {
            this.globalSpellCooldown = 8;
            this.setPatternCooldown(pattern, 12);
            return;
        }

        switch (pattern) {
            case CRYSTAL_SHOT -> {
                this.crystalShotCooldown = this.commanderCooldown(30 + this.random.nextInt(16));
                this.globalSpellCooldown = this.commanderCooldown(10);
            }
            case FIREBALL -> {
                this.fireballCooldown = this.commanderCooldown(80 + this.random.nextInt(31));
                // After a fireball or whip, the crystal shot is kept on cooldown for at least 8 or
                // 6 ticks. An existing longer cooldown is left alone.
                this.crystalShotCooldown = Math.max(this.crystalShotCooldown, 8);
                this.globalSpellCooldown = this.commanderCooldown(15);
            }
            case AQUA_WHIP -> {
                this.aquaWhipCooldown = this.commanderCooldown(70 + this.random.nextInt(26));
                this.crystalShotCooldown = Math.max(this.crystalShotCooldown, 6);
                this.globalSpellCooldown = this.commanderCooldown(12);
            }
            case NONE -> {
            }
        }
    }

    /**
     * A regular pillager keeps the base value. A commander uses 0.80 of it, or 0.64 at half health
     * or below, rounded and never under 4. For a base of 30, that gives 24, or 19 from 19.2, when
     * low.
     */
    private int commanderCooldown(int baseTicks) {
        if (!this.isVeilCommander()) {
            return baseTicks;
        }
        double multiplier = this.getHealth() <= this.getMaxHealth() * 0.5F ? 0.64D : 0.80D;
        return Math.max(4, (int) Math.round(baseTicks * multiplier));
    }

    private void setPatternCooldown(SpellPattern pattern, int cooldown) {
        switch (pattern) {
            case CRYSTAL_SHOT -> this.crystalShotCooldown = cooldown;
            case FIREBALL -> this.fireballCooldown = cooldown;
            case AQUA_WHIP -> this.aquaWhipCooldown = cooldown;
            case NONE -> {
            }
        }
    }

    /**
     * The point the spells come from: 0.61 of body height up, 0.28 ahead along the horizontal
     * forward vector, and 0.62 back along the perpendicular (-forward.z, 0, forward.x). It moves
     * with the entity's facing.
     */
    private Vec3 getWandCastOrigin() {
        Vec3 forward = MobAttackFacing.horizontalForward(this);
        Vec3 right = new Vec3(-forward.z, 0.0D, forward.x);
        return this.position()
                .add(0.0D, this.getBbHeight() * 0.61D, 0.0D)
                .add(right.scale(-0.62D))
                .add(forward.scale(0.28D));
    }

    /**
     * Links each spell to its status byte, its total cast length and its release tick. NONE marks
     * no cast and is never started, because canUse rejects it.
     */
    private enum SpellPattern {
        NONE((byte) 0, 0, 0),
        CRYSTAL_SHOT(CRYSTAL_SHOT_STATUS, CRYSTAL_SHOT_DURATION_TICKS, CRYSTAL_SHOT_RELEASE_TICK),
        FIREBALL(FIREBALL_STATUS, FIREBALL_DURATION_TICKS, FIREBALL_RELEASE_TICK),
        AQUA_WHIP(AQUA_WHIP_STATUS, AQUA_WHIP_DURATION_TICKS, AQUA_WHIP_RELEASE_TICK);

        private final byte status;
        private final int duration;
        private final int releaseTick;

        SpellPattern(byte status, int duration, int releaseTick) {
            this.status = status;
            this.duration = duration;
            this.releaseTick = releaseTick;
        }

        private byte status() {
            return this.status;
        }

        private int duration() {
            return this.duration;
        }

        private int releaseTick() {
            return this.releaseTick;
        }
    }

    /**
     * One whole cast, from wind-up through release to recovery. It holds movement and looking
     * while active, and isInterruptable returns false, so goals that want the same flags cannot
     * cut the cast short.
     */
    private static final class ArcaneSpellGoal extends Goal {
        private final ArcanePillagerEntity pillager;
        private SpellPattern pattern = SpellPattern.NONE;
        private int castTicks;
        private boolean released;

        private ArcaneSpellGoal(ArcanePillagerEntity pillager) {
            this.pillager = pillager;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.pillager.getTarget();
            if (target == null || !target.isAlive()) {
                return false;
            }
            // canUse both decides whether to cast and stores which spell; start and tick then rely
            // on this stored pattern.
            this.pattern = this.pillager.selectSpell(target);
            return this.pattern != SpellPattern.NONE;
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.pillager.getTarget();
            // Ends the cast once castTicks reaches the pattern's duration, or once the target is
            // lost or dead. A crystal shot therefore runs 18 ticks in all.
            return target != null && target.isAlive() && this.pattern != SpellPattern.NONE && this.castTicks < this.pattern.duration();
        }

        @Override
        public boolean isInterruptable() {
            return false;
        }

        @Override
        public void start() {
            this.castTicks = 0;
            this.released = false;
            this.pillager.getNavigation().stop();
            this.pillager.startSpellCast(this.pattern);
        }

        /**
         * Runs on every exit, whether normal or not. Cooldowns are set first, then clients get the
         * cancel byte so a cut-short animation does not keep playing, and the fields are reset for
         * the next canUse.
         */
        @Override
        public void stop() {
            this.pillager.finishSpell(this.pattern, this.released);
            this.pillager.cancelSpellCast();
            this.castTicks = 0;
            this.released = false;
            this.pattern = SpellPattern.NONE;
        }

        @Override
        public void tick() {
            LivingEntity target = this.pillager.getTarget();
            // Without a target, castTicks does not advance; canContinueToUse then ends the goal.
            if (target == null) {
                return;
            }

            this.pillager.getNavigation().stop();
            MobAttackFacing.turnToward(this.pillager, target, 34.0F, 34.0F);
            this.castTicks++;

            if (this.pillager.level() instanceof ServerLevel world) {
                this.pillager.spawnCastParticles(world, this.pattern, this.castTicks);
            }

            // The released flag makes the spell fire at most once per cast, on exactly the release
            // tick. A failed release stays false and is reported to finishSpell.
            if (!this.released && this.castTicks == this.pattern.releaseTick()) {
                this.released = this.pillager.releaseSpell(target, this.pattern);
            }
        }

        /**
         * Required so that castTicks matches the tick-based durations and the client animation
         * length.
         */
        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /**
     * Kites the target: it approaches beyond 12 blocks, backs away inside 7, and holds still in
     * between.
     */
    private static final class ArcaneCombatMovementGoal extends Goal {
        private static final double PREFERRED_MIN_RANGE_SQUARED = 7.0D * 7.0D;
        private static final double PREFERRED_MAX_RANGE_SQUARED = 12.0D * 12.0D;
        private static final double APPROACH_SPEED = 1.02D;
        private static final double RETREAT_SPEED = 1.14D;

        private final ArcanePillagerEntity pillager;
        private int updateCountdown;

        private ArcaneCombatMovementGoal(ArcanePillagerEntity pillager) {
            this.pillager = pillager;
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = this.pillager.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public boolean canContinueToUse() {
            LivingEntity target = this.pillager.getTarget();
            return target != null && target.isAlive();
        }

        @Override
        public void start() {
            this.updateCountdown = 0;
        }

        @Override
        public void stop() {
            this.pillager.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = this.pillager.getTarget();
            if (target == null) {
                return;
            }

            MobAttackFacing.turnToward(this.pillager, target, 32.0F, 32.0F);
            // The look turn happens every tick, but the path is recomputed only every 8 ticks.
            // start sets the countdown to 0, so the first tick decrements to -1 and paths at once.
            if (--this.updateCountdown > 0) {
                return;
            }
            this.updateCountdown = 8;

            double distanceSquared = this.pillager.distanceToSqr(target);
            if (distanceSquared > PREFERRED_MAX_RANGE_SQUARED) {
                this.pillager.getNavigation().moveTo(target, APPROACH_SPEED);
            } else if (distanceSquared < PREFERRED_MIN_RANGE_SQUARED) {
                // Flee direction is horizontal, pointing from the target to this entity.
                Vec3 away = this.pillager.position().subtract(target.position()).multiply(1.0D, 0.0D, 1.0D);
                if (away.lengthSqr() < 0.000001D) {
                    // If the two stand at the same X and Z, the reversed horizontal view direction
                    // is used, so the entity backs away from where it is facing.
                    away = this.pillager.getViewVector(1.0F).multiply(-1.0D, 0.0D, -1.0D);
                }
                // The retreat point is 5 blocks away along that direction, and the navigator is
                // asked to reach it at retreat speed.
                away = away.normalize().scale(5.0D);
                Vec3 retreatTarget = this.pillager.position().add(away);
                this.pillager.getNavigation().moveTo(retreatTarget.x, retreatTarget.y, retreatTarget.z, RETREAT_SPEED);
            } else {
                this.pillager.getNavigation().stop();
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }
}
