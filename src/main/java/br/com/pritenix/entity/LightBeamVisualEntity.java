/*
 * Draws a short-lived beam marker that sits at the beam's start and carries its end point and a
 * refracted flag as synced data. Client renderers read these through getEnd, isRefracted and
 * getVisualStrength. It cannot be picked or damaged, and the server discards it after
 * LIFETIME_TICKS.
 */
package br.com.pritenix.entity;

import br.com.pritenix.neoforge.registry.NeoForgeEntities;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public final class LightBeamVisualEntity extends Entity {
    public static final int LIFETIME_TICKS = 6;
    /**
     * Doubles travel as their raw long bits because the LONG serializer is used, and the bits
     * convert back to the exact same coordinates.
     */
    private static final EntityDataAccessor<Long> END_X =
            SynchedEntityData.defineId(LightBeamVisualEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> END_Y =
            SynchedEntityData.defineId(LightBeamVisualEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> END_Z =
            SynchedEntityData.defineId(LightBeamVisualEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Boolean> REFRACTED =
            SynchedEntityData.defineId(LightBeamVisualEntity.class, EntityDataSerializers.BOOLEAN);

    public LightBeamVisualEntity(EntityType<? extends LightBeamVisualEntity> entityType, Level level) {
        super(entityType, level);
        this.setNoGravity(true);
        this.noPhysics = true;
    }

    /**
     * The start point becomes the entity's own position, so only the end needs extra synced
     * fields.
     */
    public LightBeamVisualEntity(ServerLevel level, Vec3 start, Vec3 end, boolean refracted) {
        this(NeoForgeEntities.LIGHT_BEAM_VISUAL.get(), level);
        this.setPos(start.x, start.y, start.z);
        this.entityData.set(END_X, Double.doubleToRawLongBits(end.x));
        this.entityData.set(END_Y, Double.doubleToRawLongBits(end.y));
        this.entityData.set(END_Z, Double.doubleToRawLongBits(end.z));
        this.entityData.set(REFRACTED, refracted);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(END_X, Double.doubleToRawLongBits(0.0d));
        builder.define(END_Y, Double.doubleToRawLongBits(0.0d));
        builder.define(END_Z, Double.doubleToRawLongBits(0.0d));
        builder.define(REFRACTED, false);
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource damageSource, float amount) {
        return false;
    }

    @Override
    public void tick() {
        super.tick();
        // Only the server discards it, and clients drop their copy when it is removed.
        if (!this.level().isClientSide() && this.tickCount >= LIFETIME_TICKS) {
            this.discard();
        }
    }

    /**
     * Rebuilds the end point from the synced bit patterns written by the server-side constructor.
     */
    public Vec3 getEnd() {
        return new Vec3(
                Double.longBitsToDouble(this.entityData.get(END_X)),
                Double.longBitsToDouble(this.entityData.get(END_Y)),
                Double.longBitsToDouble(this.entityData.get(END_Z))
        );
    }

    public boolean isRefracted() {
        return this.entityData.get(REFRACTED);
    }

    /**
     * Full strength until the last two ticks, then linear to 0. At tickCount 5 with tickDelta 0.5,
     * it is (6 - 5.5) / 2 = 0.25.
     */
    public float getVisualStrength(float tickDelta) {
        return Mth.clamp((LIFETIME_TICKS - (this.tickCount + tickDelta)) / 2.0f, 0.0f, 1.0f);
    }

    /**
     * The end point and refracted flag are not written to save data.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
