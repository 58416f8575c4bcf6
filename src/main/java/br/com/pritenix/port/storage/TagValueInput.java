package br.com.pritenix.port.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A thin {@link ValueInput} backed by a single {@link CompoundTag} plus an optional
 * {@link HolderLookup.Provider}. The codec-driven helpers live in the default {@link ValueInput} methods.
 */
public final class TagValueInput implements ValueInput {

    private final CompoundTag tag;
    @Nullable
    private final HolderLookup.Provider lookup;

    private TagValueInput(CompoundTag tag, @Nullable HolderLookup.Provider lookup) {
        this.tag = tag;
        this.lookup = lookup;
    }

    /**
     * The {@code ProblemReporter} argument is ignored because this class doesn't aggregate codec failures.
     */
    public static TagValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        // The lookup is kept as given; a null provider makes codec reads fall back to plain
        // NbtOps.
        return new TagValueInput(tag, lookup);
    }

    @Override
    public CompoundTag tag() {
        return this.tag;
    }

    @Override
    public HolderLookup.Provider lookup() {
        return this.lookup;
    }
}
