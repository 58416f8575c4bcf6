/*
 * Implements the rotor that the Resonance Cataclysm skill fires, a gravity-free projectile
 * carrying the drill item. On the client each tick only spawns a trail of particles. On the server
 * it ends the flight after 32 ticks or 48 blocks, cancelling the mastery cast, or on a block hit
 * asks ManaDrillService to resolve the blast at the impact point. Either way it asks the service
 * to clear the owner's rotor-deployed flag and then removes itself. The resolved flag keeps the
 * blast to a single run.
 */
package br.com.pritenix.item.manadrill;

import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ManaDrillRotorProjectileEntity extends ThrowableItemProjectile {
    private static final DustParticleOptions MANA_BLUE = new DustParticleOptions(0x39c6e8, 0.8F);
    /**
     * Launch point, captured in the owner constructor before castCataclysm calls setPos, so range
     * is measured from where the base constructor placed the entity.
     */
    private double launchX;
    private double launchY;
    private double launchZ;
    private boolean resolved;
    private @Nullable UUID masteryCastId;

    public ManaDrillRotorProjectileEntity(EntityType<? extends ManaDrillRotorProjectileEntity> entityType, Level level) {
        super(entityType, level);
        setNoGravity(true);
    }

    public ManaDrillRotorProjectileEntity(LivingEntity owner, Level level) {
        super(ManaDrillContent.MANA_DRILL_ROTOR.get(), owner, level, new ItemStack(ManaDrillContent.MANA_DRILL.get()));
        // Gravity is also forced to zero through getDefaultGravity.
        setNoGravity(true);
        launchX = getX();
        launchY = getY();
        launchZ = getZ();
    }

    public void setMasteryCastId(UUID masteryCastId) {
        this.masteryCastId = masteryCastId;
    }

    @Override
    protected Item getDefaultItem() {
        return ManaDrillContent.MANA_DRILL.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            Vec3 movement = getDeltaMovement();
            // The 1e-6 threshold avoids normalizing a zero vector; otherwise the particle sits
            // 0.35 blocks behind the rotor along its motion.
            Vec3 trail = movement.lengthSqr() > 0.000001D
                    ? position().subtract(movement.normalize().scale(0.35D))
                    : position();
            // Even ticks show the blue dust and odd ticks an electric spark.
            level().addParticle((tickCount % 2 == 0) ? MANA_BLUE : ParticleTypes.ELECTRIC_SPARK,
                    trail.x, trail.y, trail.z, 0.0D, 0.0D, 0.0D);
            return;
        }
        double dx = getX() - launchX;
        double dy = getY() - launchY;
        double dz = getZ() - launchZ;
        // Compares squared distance against 48 squared (2304) to avoid a square root.
        if (tickCount >= 32 || dx * dx + dy * dy + dz * dz >= 48.0D * 48.0D) {
            cancelMasteryCast();
            returnRotor();
            discard();
        }
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        super.onHitBlock(hitResult);
        resolve(hitResult.getLocation());
    }

    private void resolve(Vec3 impact) {
        // Skips a second resolve, a client-side call, or an owner that is not a server player.
        if (resolved
                || !(level() instanceof ServerLevel serverLevel)
                || !(getOwner() instanceof ServerPlayer caster)) {
            return;
        }
        resolved = true;
        ManaDrillService.resolveCataclysm(serverLevel, caster, impact, masteryCastId);
        returnRotor();
        discard();
    }

    private void cancelMasteryCast() {
        if (masteryCastId != null) {
            ManaDrillService.cancelCataclysmMastery(masteryCastId);
            masteryCastId = null;
        }
    }

    /**
     * Clears the deployed flag whenever the owner is a server player, and marks the rotor resolved
     * on the first call.
     */
    private void returnRotor() {
        if (!resolved && getOwner() instanceof ServerPlayer caster) {
            resolved = true;
            ManaDrillService.restoreRotor(caster);
        } else if (getOwner() instanceof ServerPlayer caster) {
            ManaDrillService.restoreRotor(caster);
        }
    }
}
