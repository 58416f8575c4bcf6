// Stand-in for the game's Entity: position, motion, bounding box, removal and ticking; only members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class Entity extends AttachmentHolder {
    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private final int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public double xo;
    public double yo;
    public double zo;
    public int tickCount;
    private RemovalReason removalReason;
    private float yRot;
    private boolean shiftKeyDown;
    private float xRot;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox(position);
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public float getEyeHeight() {
        return getBbHeight() * 0.85F;
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    public void setPos(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
        this.bb = makeBoundingBox(position);
    }

    public void setPos(Vec3 position) {
        setPos(position.x, position.y, position.z);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public void setDeltaMovement(Vec3 deltaMovement) {
        this.deltaMovement = deltaMovement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        setDeltaMovement(new Vec3(x, y, z));
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public float getYRot() {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public Vec3 getLookAngle() {
        float pitch = xRot * ((float) Math.PI / 180.0F);
        float yaw = -yRot * ((float) Math.PI / 180.0F);
        double horizontal = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * horizontal, -Math.sin(pitch), Math.cos(yaw) * horizontal);
    }

    public float getBbWidth() {
        return type.getWidth();
    }

    public float getBbHeight() {
        return type.getHeight();
    }

    protected AABB makeBoundingBox(Vec3 at) {
        double half = getBbWidth() / 2.0D;
        return new AABB(at.x - half, at.y, at.z - half, at.x + half, at.y + getBbHeight(), at.z + half);
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 point) {
        return position.distanceToSqr(point);
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.position());
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public Component getName() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        return Component.translatable(id == null ? "entity.unknown" : "entity." + id.getNamespace() + "." + id.getPath());
    }

    public Component getDisplayName() {
        return getName();
    }

    public boolean isSpectator() {
        return false;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public void remove(RemovalReason reason) {
        this.removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void onAddedToLevel() {
    }

    public void tick() {
    }

    public final void tickInLevel() {
        xo = position.x;
        yo = position.y;
        zo = position.z;
        tickCount++;
        tick();
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_TO_CHUNK, CHANGED_DIMENSION
    }
}
