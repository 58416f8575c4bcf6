// Stand-in for the game's Entity: position, motion, bounding box, removal and ticking, synced data, fire and the
// hurt cooldown, a custom name, and the hooks the server calls when players start or stop tracking it; only members
// this mod calls.
package net.minecraft.world.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import org.jetbrains.annotations.Nullable;

public abstract class Entity extends AttachmentHolder {
    private static int nextId;

    private final EntityType<?> type;
    private Level level;
    private int id = ++nextId;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = Vec3.ZERO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    public int tickCount;
    private RemovalReason removalReason;
    private float yRot;
    private boolean shiftKeyDown;
    private float xRot;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    /** Movement ignores blocks. */
    public boolean noPhysics;
    private boolean noGravity;
    protected boolean onGround;
    /** Counts down each tick after a hurt; LivingEntity refuses new hurts while it is above 10. */
    public int invulnerableTime;
    /** Set when the server changed the motion; the stand-in client copies positions, not motion, so nothing reads it. */
    public boolean hurtMarked;
    private int remainingFireTicks;
    private int ticksFrozen;
    /** The stand-in deals no fall damage; riders have it cleared by what carries them. */
    public double fallDistance;
    /** Whether the last move was stopped sideways or vertically by a block. */
    public boolean horizontalCollision;
    public boolean verticalCollision;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    @Nullable
    private Component customName;
    private final Set<String> tags = new LinkedHashSet<>();
    private boolean invulnerable;
    @Nullable
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.bb = makeBoundingBox(position);
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    /**
     * Reads the saved id, position, tags, NeoForge's persistent data and the entity's own data, as a template or a
     * save hands them in.
     */
    public void load(ValueInput input) {
        input.read("UUID", UUIDUtil.CODEC).ifPresent(this::setUUID);
        input.read("Pos", Vec3.CODEC).ifPresent(this::setPos);
        input.listOrEmpty("Tags", Codec.STRING).forEach(tags::add);
        persistentData = input.read("NeoForgeData", CompoundTag.CODEC).orElse(null);
        readAdditionalSaveData(input);
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    /** NeoForge's free-form data of the entity; it is saved and loaded with the entity. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** Writes the entity as the game's entity storage keeps it; players and types that are not saved write nothing. */
    public boolean save(ValueOutput output) {
        if (!type.canSerialize() || this instanceof Player) {
            return false;
        }
        // Motion, rotation, fire, custom name and passengers are not written, unlike the game's
        // save.
        output.putString("id", BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
        output.store("UUID", UUIDUtil.CODEC, uuid);
        output.store("Pos", Vec3.CODEC, position);
        ValueOutput.TypedOutputList<String> savedTags = output.list("Tags", Codec.STRING);
        tags.forEach(savedTags::add);
        output.storeNullable("NeoForgeData", CompoundTag.CODEC, persistentData);
        addAdditionalSaveData(output);
        return true;
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean onGround() {
        return onGround;
    }

    /** True while the block at the entity's feet holds a fluid. */
    public boolean isInWater() {
        // Any fluid counts here, lava included; the game's isInWater checks for water only.
        return !level.getFluidState(blockPosition()).isEmpty();
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        this.yRot = yRot;
        this.xRot = xRot;
    }

    public double getY(double heightFraction) {
        return position.y + getBbHeight() * heightFraction;
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void push(double x, double y, double z) {
        setDeltaMovement(deltaMovement.add(x, y, z));
    }

    /**
     * Moves by the offset one axis at a time, Y first; an axis whose move would put the box into a
     * block's collision box is not moved. Stopping while falling puts the entity on the ground.
     */
    public void move(MoverType type, Vec3 offset) {
        if (noPhysics) {
            setPos(position.add(offset));
            return;
        }
        // An axis blocked anywhere along the move is not moved at all; the game moves up to the
        // block and can step up.
        double dy = moveAxis(0.0D, offset.y, 0.0D) ? offset.y : 0.0D;
        onGround = offset.y < 0.0D && dy == 0.0D;
        verticalCollision = dy != offset.y;
        if (dy != offset.y) {
            setDeltaMovement(deltaMovement.x, 0.0D, deltaMovement.z);
        }
        boolean xMoved = moveAxis(offset.x, 0.0D, 0.0D);
        horizontalCollision = !moveAxis(0.0D, 0.0D, offset.z) || !xMoved;
    }

    private boolean moveAxis(double dx, double dy, double dz) {
        if (dx == 0.0D && dy == 0.0D && dz == 0.0D) {
            return true;
        }
        if (!level.blockCollisionBoxes(bb.move(dx, dy, dz)).isEmpty()) {
            return false;
        }
        setPos(position.add(dx, dy, dz));
        return true;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean hurtClient(DamageSource source) {
        return false;
    }

    /** An entity set invulnerable ignores every damage source in the stand-in. */
    public boolean isInvulnerableToBase(DamageSource source) {
        // The source is not looked at, unlike the game, where sources tagged to bypass
        // invulnerability still land.
        return invulnerable;
    }

    public void markHurt() {
        hurtMarked = true;
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    /** Nothing listens for game events in the stand-in. */
    public void gameEvent(GameEvent event, Entity cause) {
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        // An empty stack still spawns an item here; the game returns null for one and sets a
        // pickup delay.
        ItemEntity item = new ItemEntity(level, getX(), getY(), getZ(), stack);
        level.addFreshEntity(item);
        return item;
    }

    /** A player's use of the entity; plain entities do nothing with it. */
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return InteractionResult.PASS;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean canBeCollidedWith() {
        return false;
    }

    public boolean causeFallDamage(double fallDistance, float damagePerDistance, DamageSource source) {
        return false;
    }

    /** Only the server moves entities in the stand-in. */
    protected boolean isLocalClientAuthoritative() {
        return false;
    }

    public boolean startRiding(Entity vehicle) {
        if (vehicle == this || this.vehicle != null || !vehicle.canAddPassenger(this)) {
            return false;
        }
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        vehicle.positionRider(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public List<Entity> getPassengers() {
        return List.copyOf(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    /** Where a passenger's attachment point sits: on top of the box unless the vehicle says otherwise. */
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        return position.add(0.0D, getBbHeight(), 0.0D).add(passenger.getVehicleAttachmentPoint(this));
    }

    /** The stand-in's entities ride by their feet. */
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) {
        return Vec3.ZERO;
    }

    private void positionRider(Entity passenger) {
        passenger.setPos(getPassengerRidingPosition(passenger).subtract(passenger.getVehicleAttachmentPoint(this)));
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component customName) {
        this.customName = customName;
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, (int) (seconds * 20.0F));
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean canFreeze() {
        // Every entity can freeze here; the game exempts types in its freeze-immune tag.
        return true;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticksFrozen) {
        this.ticksFrozen = ticksFrozen;
    }

    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    /** The stand-in has no teams, and only a shared team makes two entities allies. */
    public boolean isAlliedTo(Entity other) {
        return false;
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

    public void setId(int id) {
        this.id = id;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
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

    public double getEyeY() {
        return position.y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return position.add(0.0D, getEyeHeight(), 0.0D);
    }

    /** The first block on the view ray within the distance, or a miss at its end. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        Vec3 eye = getEyePosition();
        return level.clip(new ClipContext(eye, eye.add(getViewVector(partialTick).scale(distance)),
                ClipContext.Block.OUTLINE, hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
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

    // The stand-in keeps no rotation from the last tick, so there is nothing to interpolate from.
    public float getYRot(float partialTick) {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getViewXRot(float partialTick) {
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
        return customName != null ? customName : getName();
    }

    /** Called by the server when a player starts tracking the entity, and when it stops. */
    public void startSeenByPlayer(ServerPlayer player) {
    }

    public void stopSeenByPlayer(ServerPlayer player) {
    }

    /** Runs on the clients' copies for a status byte the server broadcast. */
    public void handleEntityEvent(byte status) {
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

    /** A removed entity leaves its vehicle and sets its passengers down. */
    public void remove(RemovalReason reason) {
        this.removalReason = reason;
        stopRiding();
        passengers.forEach(passenger -> passenger.vehicle = null);
        passengers.clear();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void onAddedToLevel() {
    }

    public void tick() {
    }

    public final void tickInLevel() {
        tickCount++;
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (remainingFireTicks > 0) {
            // Burning only counts down here; the game also hurts a burning entity every second.
            remainingFireTicks--;
        }
        tick();
        passengers.forEach(this::positionRider);
    }

    public enum RemovalReason {
        KILLED, DISCARDED
    }
}
