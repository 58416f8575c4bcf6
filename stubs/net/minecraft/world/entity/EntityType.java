// Stand-in for the game's EntityType: a factory, a category and the entity's size; only members this mod calls.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import org.jetbrains.annotations.Nullable;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    private final float width;
    private final float height;
    private final boolean canSave;
    private final int clientTrackingRange;

    private EntityType(EntityFactory<T> factory, float width, float height, boolean canSave, int clientTrackingRange) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.canSave = canSave;
        this.clientTrackingRange = clientTrackingRange;
    }

    @Nullable
    public T create(Level level, EntitySpawnReason reason) {
        // The reason is ignored and no type is refused; the game returns null for a type its
        // enabled features exclude.
        return factory.create(this, level);
    }

    /**
     * A spawn at a block: the entity stands at the centre of the block's bottom face, afterCreate runs on it and a mob
     * takes its gear. The stand-in does not lift it onto the block's shape (the offset flags; the mod passes false).
     */
    @Nullable
    public T create(ServerLevel level, @Nullable Consumer<T> afterCreate, BlockPos pos, EntitySpawnReason reason,
                    boolean shouldOffsetY, boolean shouldOffsetYMore) {
        T entity = create(level, reason);
        if (entity != null) {
            entity.snapTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, 0.0F, 0.0F);
            if (afterCreate != null) {
                afterCreate.accept(entity);
            }
            if (entity instanceof Mob mob) {
                mob.populateDefaultEquipmentSlots(level.getRandom(), new DifficultyInstance());
            }
        }
        return entity;
    }

    /** The entity a save describes (its "id"), loaded from it. */
    public static Optional<Entity> create(ValueInput input, Level level, EntitySpawnReason reason) {
        Identifier id = Identifier.tryParse(input.getStringOr("id", ""));
        Optional<Entity> entity = BuiltInRegistries.ENTITY_TYPE.getOptional(id).map(type -> type.create(level, reason));
        entity.ifPresent(loaded -> loaded.load(input));
        return entity;
    }

    /** The box an entity of this type takes when it stands at the point. */
    public AABB getSpawnAABB(double x, double y, double z) {
        return new AABB(x - width / 2.0F, y, z - width / 2.0F, x + width / 2.0F, y + height, z + width / 2.0F);
    }

    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return BuiltInRegistries.ENTITY_TYPE.get(BuiltInRegistries.ENTITY_TYPE.getKey(this)).orElseThrow();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public boolean canSerialize() {
        return canSave;
    }

    /** How far, in blocks, players track (see) entities of this type. */
    public int clientTrackingRange() {
        return clientTrackingRange;
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return "EntityType{" + id + "}";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private float width = 0.6F;
        private float height = 1.8F;
        private boolean canSave = true;
        private int clientTrackingRange = 80;

        private Builder(EntityFactory<T> factory) {
            this.factory = factory;
        }

        // The stand-in has no natural spawning, so the category is not kept.
        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory);
        }

        public Builder<T> sized(float width, float height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            // The interval is not kept, unlike the game's builder, which stores it.
            return this;
        }

        public Builder<T> noSave() {
            this.canSave = false;
            return this;
        }

        // No summon command on the stand-in reads it.
        public Builder<T> noSummon() {
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            // The key is not kept; the game's build uses it.
            return new EntityType<>(factory, width, height, canSave, clientTrackingRange);
        }
    }
}
