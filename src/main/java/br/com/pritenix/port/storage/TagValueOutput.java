package br.com.pritenix.port.storage;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

/**
 * A mutable {@link CompoundTag} subclass paired with an optional {@link HolderLookup.Provider}. The
 * {@code store} / {@code child} helpers live on the {@link ValueOutput} default methods; this class just
 * exposes itself as the underlying {@link CompoundTag}.
 */
public final class TagValueOutput extends CompoundTag implements ValueOutput {

    @Nullable
    private final HolderLookup.Provider lookup;

    /**
     * The lookup may be null; the ValueOutput helpers then encode without registry context.
     */
    private TagValueOutput(@Nullable HolderLookup.Provider lookup) {
        this.lookup = lookup;
    }

    /** Creates an output with registry context; the reporter is ignored. */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider lookup) {
        return new TagValueOutput(lookup);
    }

    /** Creates an output without registry context; the reporter is ignored. */
    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(null);
    }

    @Override
    public CompoundTag tag() {
        // The output is the compound itself, so writes through tag() and direct puts on this
        // object land in the same map.
        return this;
    }

    @Override
    public HolderLookup.Provider lookup() {
        return this.lookup;
    }

    /** Returns the underlying {@link CompoundTag}. */
    public CompoundTag buildResult() {
        // No copy is made; later writes to this output also change the returned tag.
        return this;
    }
}
