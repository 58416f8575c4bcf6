// Stand-in for the game's SynchedEntityData: an entity's synced values by accessor, defined once when the entity is
// built; the stand-in client copies them from the server object.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.entity.Entity;

public final class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<EntityDataAccessor<?>, Object> values;

    private SynchedEntityData(Map<EntityDataAccessor<?>, Object> values) {
        this.values = values;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        // One counter serves every class and owner is ignored, while the game numbers ids per
        // entity class.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor)) {
            throw new IllegalStateException("Entity data " + accessor.id() + " was never defined");
        }
        return (T) values.get(accessor);
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        get(accessor);
        // Unlike the game, a change neither notifies the entity nor marks the value dirty.
        values.put(accessor, value);
    }

    /** Takes the other entity's value for each accessor both define. */
    public void copyValuesFrom(SynchedEntityData source) {
        source.values.forEach((accessor, value) -> values.replace(accessor, value));
    }

    public static final class Builder {
        private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

        public Builder(Entity entity) {
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.putIfAbsent(accessor, value) != null) {
                throw new IllegalStateException("Entity data " + accessor.id() + " defined twice");
            }
            return this;
        }

        public SynchedEntityData build() {
            return new SynchedEntityData(values);
        }
    }
}
