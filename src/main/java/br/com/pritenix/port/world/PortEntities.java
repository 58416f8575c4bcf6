/*
 * Static helpers over vanilla entity, item and ownership calls. A per-thread slot records which
 * entity is moving into others: a mover set with colliding stays visible to collidingWith on that
 * thread until colliding(null) clears it. Spawn-egg and shield checks turn item stacks into entity
 * types or a blocking handler. Small wrappers cover cooldowns, item consumption, gravity, use
 * timing and owner UUIDs.
 */
package br.com.pritenix.port.world;

import br.com.pritenix.port.mixin.LivingEntityAccessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SpawnEggItem;

import org.jetbrains.annotations.Nullable;

/** Version helpers for entities, items and ownership on 1.21.1. */
public final class PortEntities {
    private static final ThreadLocal<Entity> COLLIDING = new ThreadLocal<>();

    private PortEntities() {}

    /**
     * Returns null both when no mover is set and when the asking entity is the mover, so an entity
     * never reports colliding with itself.
     */
    public static @Nullable Entity collidingWith(Entity self) {
        Entity mover = COLLIDING.get();
        return mover == self ? null : mover;
    }

    /**
     * Null removes the thread's entry rather than storing null.
     */
    public static void colliding(@Nullable Entity mover) {
        if (mover == null) COLLIDING.remove();
        else COLLIDING.set(mover);
    }

    /**
     * Grows by 0.05 per tick after the second tick and is clamped to 0..0.3. A tickCount of 2 or
     * less gives 0, 5 gives 0.15, and 8 or more gives 0.3.
     */
    public static float computeMargin(Entity source) {
        return Math.max(0.0F, Math.min(0.3F, (source.tickCount - 2) / 20.0F));
    }

    /**
     * Non-egg items give null, so spawnsEntity is true for a non-egg only when the type passed is
     * null.
     */
    public static @Nullable EntityType<?> spawnEggType(ItemStack stack) {
        return stack.getItem() instanceof SpawnEggItem egg ? egg.getType(stack) : null;
    }

    public static boolean spawnsEntity(ItemStack stack, EntityType<?> type) {
        return Objects.equals(spawnEggType(stack), type);
    }

    /**
     * Sets the projectile's motion toward x, y, z before adding it, so it enters the level already
     * moving.
     */
    public static <T extends Projectile> T spawnProjectileUsingShoot(
            T projectile, ServerLevel level, ItemStack ammunition, double x, double y, double z, float velocity, float inaccuracy) {
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    /** Vanilla 1.21.1 exposes shield blocking via item use state. */
    public static @Nullable ItemStack blockingItem(LivingEntity entity) {
        // Returns the item in use while blocking without checking its kind; blocksAttacks does the
        // shield check.
        return entity.isBlocking() ? entity.getUseItem() : null;
    }

    /** Only shields block attacks here. */
    public static @Nullable BlocksAttacks blocksAttacks(@Nullable ItemStack stack) {
        return stack != null && stack.getItem() instanceof ShieldItem ? BlocksAttacks.SHIELD : null;
    }

    /** Disables a blocking shield by putting it on cooldown. */
    public static final class BlocksAttacks {
        static final BlocksAttacks SHIELD = new BlocksAttacks();

        private BlocksAttacks() {}

        /**
         * Only players are affected. The stack's item gets a cooldown of seconds times 20 ticks,
         * rounded (5 seconds gives 100), item use stops, and entity event 30 is broadcast for the
         * player.
         */
        public void disable(ServerLevel level, LivingEntity entity, float seconds, ItemStack stack) {
            if (entity instanceof Player player) {
                player.getCooldowns().addCooldown(stack.getItem(), Math.round(seconds * 20.0F));
                player.stopUsingItem();
                level.broadcastEntityEvent(player, (byte) 30);
            }
        }
    }

    /** Consumes one item unless the player can build instantly; the hand is ignored. */
    public static void usePlayerItem(Player player,
            InteractionHand hand, ItemStack stack) {
        if (!player.getAbilities().instabuild) stack.shrink(1);
    }

    /** 1.21.1 cooldowns are keyed by item. */
    public static Item cooldownItem(ItemStack stack) {
        return stack.getItem();
    }

    /**
     * Identity overload, so callers holding either a stack or an item get the same cooldown key.
     */
    public static Item cooldownItem(Item item) {
        return item;
    }

    public static boolean isJumping(LivingEntity entity) {
        // The cast succeeds only if LivingEntityAccessor is mixed into the entity's class.
        return ((LivingEntityAccessor) entity).priteNix$isJumping();
    }

    /**
     * True for players and for any entity whose controlling passenger is a player.
     */
    public static boolean isClientAuthoritative(Entity entity) {
        return entity instanceof Player
                || entity.getControllingPassenger() instanceof Player;
    }

    /**
     * While falling or level under Slow Falling, gravity is capped at 0.01: 0.08 becomes 0.01,
     * while 0.005 stays. Rising entities keep full gravity.
     */
    public static double effectiveGravity(LivingEntity entity) {
        double gravity = entity.getGravity();
        return entity.getDeltaMovement().y <= 0.0 && entity.hasEffect(MobEffects.SLOW_FALLING)
                ? Math.min(gravity, 0.01) : gravity;
    }

    /**
     * A null owner clears the owner UUID.
     */
    public static void setOwner(TamableAnimal animal, @Nullable LivingEntity owner) {
        animal.setOwnerUUID(owner == null ? null : owner.getUUID());
    }

    /**
     * Does nothing unless an item is in use. Remaining use ticks become the duration minus 5, so
     * an item with a duration of 20 is left with 15, as if used for 5 ticks.
     */
    public static void quickBlock(LivingEntity entity) {
        if (entity.isUsingItem()) {
            ((LivingEntityAccessor) entity).priteNix$setUseItemRemaining(
                    entity.getUseItem().getUseDuration(entity) - 5);
        }
    }

    /**
     * False when there is no owner UUID or the entity is null; otherwise the UUIDs are compared.
     */
    public static boolean isOwnedBy(OwnableEntity owned, @Nullable Entity entity) {
        UUID owner = owned.getOwnerUUID();
        return owner != null && entity != null && owner.equals(entity.getUUID());
    }

    /** The stacks of every container slot, in slot order. */
    public static List<ItemStack> inventoryStacks(
            Container container) {
        List<ItemStack> stacks = new ArrayList<>(container.getContainerSize());
        for (int slot = 0; slot < container.getContainerSize(); slot++) stacks.add(container.getItem(slot));
        return stacks;
    }

    /**
     * Projectile overload; a null owner is passed straight to the projectile.
     */
    public static void setOwner(Projectile projectile, @Nullable Entity owner) {
        projectile.setOwner(owner);
    }
}
