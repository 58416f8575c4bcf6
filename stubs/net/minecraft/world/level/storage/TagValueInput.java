// Stand-in for the game's TagValueInput: a ValueInput reading a CompoundTag through NbtOps.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Takes only a tag, while the game's input also needs a problem reporter and registry lookups, so
 * here failed decodes are dropped unreported and codecs that need registries cannot decode.
 */
public final class TagValueInput implements ValueInput {
    private final CompoundTag tag;

    public TagValueInput(CompoundTag tag) {
        this.tag = tag;
    }

    @Override
    public int getIntOr(String key, int defaultValue) {
        return tag.getIntOr(key, defaultValue);
    }

    @Override
    public long getLongOr(String key, long defaultValue) {
        return tag.getLongOr(key, defaultValue);
    }

    @Override
    public boolean getBooleanOr(String key, boolean defaultValue) {
        return tag.getBooleanOr(key, defaultValue);
    }

    @Override
    public String getStringOr(String key, String defaultValue) {
        return tag.getStringOr(key, defaultValue);
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        return tag.read(key, codec);
    }

    // Elements that are not compounds are skipped.
    @Override
    public Iterable<ValueInput> childrenListOrEmpty(String key) {
        List<ValueInput> children = new ArrayList<>();
        for (Tag element : tag.getListOrEmpty(key)) {
            if (element instanceof CompoundTag child) {
                children.add(new TagValueInput(child));
            }
        }
        return children;
    }

    @Override
    public <T> Iterable<T> listOrEmpty(String key, Codec<T> codec) {
        List<T> values = new ArrayList<>();
        for (Tag element : tag.getListOrEmpty(key)) {
            codec.parse(NbtOps.INSTANCE, element).result().ifPresent(values::add);
        }
        return values;
    }
}
