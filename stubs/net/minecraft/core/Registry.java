// Stand-in for the game's registries: an insertion-ordered map Identifier -> value with ids, keys and tags.
package net.minecraft.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import standin.StandInHost;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> keys = new IdentityHashMap<>();
    private final List<T> byIndex = new ArrayList<>();
    private final Map<T, Integer> indices = new IdentityHashMap<>();
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();
    private final Identifier defaultKey;

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * No freezing here, and only a duplicate id is refused. The game also throws when a value is
     * already registered under another id, and on any registration once its registries are frozen.
     */
    public <V extends T> V register(Identifier id, V value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration of " + id + " in " + key.identifier());
        }
        byId.put(id, value);
        keys.put(value, id);
        indices.put(value, byIndex.size());
        byIndex.add(value);
        return value;
    }

    public static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return registry.register(id, value);
    }

    public Identifier getKey(T value) {
        Identifier id = keys.get(value);
        return id != null ? id : defaultKey;
    }

    public int getId(T value) {
        Integer index = indices.get(value);
        return index == null ? -1 : index;
    }

    public T byId(int index) {
        return index >= 0 && index < byIndex.size() ? byIndex.get(index) : getValue(defaultKey);
    }

    public T getValue(Identifier id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultKey == null ? value : byId.get(defaultKey);
    }

    public T getValue(ResourceKey<T> resourceKey) {
        return getValue(resourceKey.identifier());
    }

    public Optional<T> getOptional(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Optional<Holder.Reference<T>> get(ResourceKey<T> resourceKey) {
        return byId.containsKey(resourceKey.identifier())
                ? Optional.of(new Holder.Reference<>(resourceKey, this))
                : Optional.empty();
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return get(ResourceKey.create(key, id));
    }

    public Set<Identifier> keySet() {
        return byId.keySet();
    }

    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        Set<Map.Entry<ResourceKey<T>, T>> entries = new LinkedHashSet<>();
        byId.forEach((id, value) -> entries.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.create(key, id), value)));
        return entries;
    }

    public Stream<T> stream() {
        return byIndex.stream();
    }

    public int size() {
        return byIndex.size();
    }

    @Override
    public Iterator<T> iterator() {
        return byIndex.iterator();
    }

    public Codec<T> byNameCodec() {
        return Identifier.CODEC.comapFlatMap(
                id -> byId.containsKey(id)
                        ? DataResult.success(byId.get(id))
                        : DataResult.error(() -> "Unknown " + key.identifier() + " entry: " + id),
                this::getKey);
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        return tagMembers(tag).contains(value);
    }

    // A tag not bound yet is read once from data/<namespace>/tags/<registry>/<path>.json, the values of every pack's
    // file merged, as data packs serve it; "#" entries name other tags. With no such file the tag is empty.
    private Set<T> tagMembers(TagKey<T> tag) {
        Set<T> members = tags.get(tag);
        if (members != null) {
            return members;
        }
        members = new LinkedHashSet<>();
        tags.put(tag, members);
        for (JsonObject json : StandInHost.dataFilesOf("tags/" + key.identifier().getPath(), tag.location())) {
            for (JsonElement value : json.getAsJsonArray("values")) {
                String name = value.getAsString();
                if (name.startsWith("#")) {
                    members.addAll(tagMembers(TagKey.create(key, Identifier.parse(name.substring(1)))));
                } else if (byId.containsKey(Identifier.parse(name))) {
                    members.add(byId.get(Identifier.parse(name)));
                }
            }
        }
        return members;
    }
}
