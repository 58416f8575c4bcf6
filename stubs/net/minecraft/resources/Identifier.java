// Stand-in for the game's Identifier: a namespace:path id with the game's character rules; only members this mod and the stand-ins use.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public final class Identifier {
    private static final String DEFAULT_NAMESPACE = "minecraft";
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(Identifier::read, Identifier::toString);
    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    // Text without a colon gets the "minecraft" namespace.
    public static Identifier parse(String text) {
        Identifier id = tryParse(text);
        if (id == null) {
            throw new IllegalArgumentException("Invalid identifier: " + text);
        }
        return id;
    }

    public static @Nullable Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon > 0 ? text.substring(0, colon) : DEFAULT_NAMESPACE;
        String path = colon >= 0 ? text.substring(colon + 1) : text;
        return validNamespace(namespace) && validPath(path) ? new Identifier(namespace, path) : null;
    }

    private static DataResult<Identifier> read(String text) {
        Identifier id = tryParse(text);
        return id != null ? DataResult.success(id) : DataResult.error(() -> "Not a valid identifier: " + text);
    }

    private static boolean validNamespace(String namespace) {
        return !namespace.isEmpty() && namespace.chars().allMatch(c -> c == '_' || c == '-' || c == '.'
                || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    private static boolean validPath(String path) {
        return !path.isEmpty() && path.chars().allMatch(c -> c == '_' || c == '-' || c == '.' || c == '/'
                || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
