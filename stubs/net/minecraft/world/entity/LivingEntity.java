// Stand-in for the game's LivingEntity: health, attributes, effects, the items held in each hand, hurt and death,
// knockback, who last hurt it, death loot, and on the server its AI step, gravity and ground friction; only members
// this mod calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private static final double GRAVITY = 0.08D;

    private final Map<InteractionHand, ItemStack> handItems = new EnumMap<>(InteractionHand.class);
    private final Map<Attribute, AttributeInstance> attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health;
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    /** Ticks left of the hurt flash (10 on each hurt), and ticks since death. */
    public int hurtTime;
    public int deathTime;
    /** The head's yaw now and a tick ago; the stand-in turns the head with the body. */
    public float yHeadRot;
    public float yHeadRotO;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = (supplier != null ? supplier : createLivingAttributes().build()).createInstances();
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder()
                .add(Attributes.MAX_HEALTH)
                .add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED);
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute.value());
    }

    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.name());
        }
        return instance.getValue();
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        AttributeInstance maxHealth = attributes.get(Attributes.MAX_HEALTH);
        return maxHealth == null ? 20.0F : (float) maxHealth.getValue();
    }

    /** The save holds each attribute's base value and the health, as the game's does; modifiers are left out. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        Map<String, Double> baseValues = new LinkedHashMap<>();
        attributes.forEach((attribute, instance) -> baseValues.put(attribute.name(), instance.getBaseValue()));
        output.store("attributes", Codec.unboundedMap(Codec.STRING, Codec.DOUBLE), baseValues);
        output.store("Health", Codec.DOUBLE, (double) health);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.read("attributes", Codec.unboundedMap(Codec.STRING, Codec.DOUBLE)).ifPresent(baseValues -> attributes.forEach(
                (attribute, instance) -> instance.setBaseValue(baseValues.getOrDefault(attribute.name(), instance.getBaseValue()))));
        input.read("Health", Codec.DOUBLE).ifPresent(saved -> setHealth(saved.floatValue()));
    }

    public void heal(float amount) {
        if (isAlive()) {
            setHealth(health + amount);
        }
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && health > 0.0F;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    /**
     * Takes the amount from health unless the entity is dead or still in the cooldown of an earlier
     * hurt (more than 10 of its 20 ticks left). A living attacker is remembered. Reaching 0 health is death, which
     * drops the entity's loot unless it should not.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // During this cooldown the game still deals the part of a hit above the last one; this
        // stub refuses the whole hit.
        if (!isAlive() || !(amount > 0.0F) || invulnerableTime > 10) {
            return false;
        }
        invulnerableTime = 20;
        hurtTime = 10;
        if (source.getEntity() instanceof LivingEntity attacker && attacker != this) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        // The game first lowers the amount for armor and effects; this stub takes it whole.
        setHealth(health - amount);
        if (health <= 0.0F) {
            NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            if (shouldDropLoot(level)) {
                dropCustomDeathLoot(level, source, lastHurtByMob != null);
            }
        }
        return true;
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    /** The stand-in has no mob-loot game rule: living entities drop their loot unless a subclass says otherwise. */
    protected boolean shouldDropLoot(ServerLevel level) {
        return true;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /**
     * Pushes the entity away from the direction (x, z) points to, by the strength less its
     * knockback resistance; on the ground it is also lifted a little.
     */
    public void knockback(double strength, double x, double z) {
        AttributeInstance resistance = attributes.get(Attributes.KNOCKBACK_RESISTANCE);
        strength *= 1.0D - (resistance == null ? 0.0D : resistance.getValue());
        double length = Math.sqrt(x * x + z * z);
        if (strength <= 0.0D || length < 1.0E-5D) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x / 2.0D - x / length * strength,
                onGround() ? Math.min(0.4D, motion.y / 2.0D + strength) : motion.y,
                motion.z / 2.0D - z / length * strength);
        hurtMarked = true;
    }

    /**
     * A new effect replaces the running one of the same kind when it is stronger, or as strong and
     * longer.
     */
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance current = effects.get(effect.getEffect());
        if (current != null && (current.getAmplifier() > effect.getAmplifier()
                || current.getAmplifier() == effect.getAmplifier() && current.getDuration() >= effect.getDuration())) {
            return false;
        }
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        return effects.remove(effect) != null;
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return effects.get(effect);
    }

    /** True when no block's collision box stands between this entity's eyes and the other's. */
    public boolean hasLineOfSight(Entity other) {
        // The game also fails beyond 128 blocks or across levels; this stub only casts the ray.
        return level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public boolean canAttack(LivingEntity target) {
        return target.isAlive() && !target.isSpectator();
    }

    @Override
    public void tick() {
        super.tick();
        yHeadRotO = yHeadRot;
        yHeadRot = getYRot();
        aiStep();
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    /**
     * On the server: effects run down, a living entity takes its AI step, then gravity, movement and friction
     * (stronger on the ground); a rider is moved by its vehicle instead.
     */
    public void aiStep() {
        if (level().isClientSide()) {
            return;
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (!isAlive()) {
            // The game removes a dead entity once this reaches 20; this stub never does.
            deathTime++;
        }
        effects.values().removeIf(effect -> !effect.tick());
        updateUsingItem();
        if (isAlive()) {
            serverAiStep();
        }
        if (getVehicle() != null) {
            return;
        }
        if (!isNoGravity()) {
            // The game applies gravity after the move, not before it as here.
            push(0.0D, -GRAVITY, 0.0D);
        }
        move(MoverType.SELF, getDeltaMovement());
        // The game takes ground friction from the block below, 0.6 × 0.91 for most; this stub uses
        // that for every block.
        double friction = onGround() ? 0.546D : 0.91D;
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x * friction, motion.y * 0.98D, motion.z * friction);
    }

    /** Holding use: the item in the hand is in use for its use duration, until released or stopped. */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedItemHand = hand;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public InteractionHand getUsedItemHand() {
        return usedItemHand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Letting go of use: the item hears how many use ticks were left, then the use ends. */
    public void releaseUsingItem() {
        if (isUsingItem()) {
            useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
            stopUsingItem();
        }
    }

    // The use ends when the stack leaves the hand or its duration runs out (no item here finishes a use).
    private void updateUsingItem() {
        if (isUsingItem() && (getItemInHand(usedItemHand) != useItem || --useItemRemaining <= 0)) {
            stopUsingItem();
        }
    }

    protected void serverAiStep() {
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return handItems.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        handItems.put(hand, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }
}
