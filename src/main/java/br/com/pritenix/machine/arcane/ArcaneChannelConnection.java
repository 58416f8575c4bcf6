/*
 * Holds one endpoint's settings on an arcane channel: its block position, connection mode,
 * relative face, a routing priority, exactly eighteen item filter strings and a whitelist or
 * blacklist mode. The compact constructor normalizes every instance, so records built by the
 * codec, the three-argument constructor or any with-method all follow the same rules. Each
 * with-method copies the record with one field replaced and goes back through that constructor, so
 * a caller never gets an unclamped priority or a filter list of the wrong length.
 */
package br.com.pritenix.machine.arcane;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public record ArcaneChannelConnection(
        BlockPos position,
        MachineConnectionMode mode,
        MachineRelativeFace face,
        int priority,
        List<String> itemFilters,
        ArcaneItemFilterMode itemFilterMode) {
    /**
     * Fixed filter list length: normalizeItemFilters pads or truncates to this count, and
     * withItemFilter accepts only slots 0 to 17.
     */
    public static final int FILTER_SLOT_COUNT = 18;

    /**
     * Stores the position as the packed long from BlockPos.asLong and rebuilds it with
     * BlockPos.of.
     */
    private static final Codec<BlockPos> POSITION_CODEC = Codec.LONG.xmap(
            BlockPos::of,
            BlockPos::asLong);
    /**
     * Mode is saved by enum ordinal, so the order of MachineConnectionMode constants decides what
     * stored numbers decode to.
     */
    private static final Codec<MachineConnectionMode> MODE_CODEC = Codec.INT.xmap(
            MachineConnectionMode::byOrdinal,
            Enum::ordinal);
    /**
     * Position, mode and face are required; priority, item_filters and item_filter_mode are
     * optional and default to 5, an empty list (padded to eighteen blanks by the constructor) and
     * WHITELIST.
     */
    public static final Codec<ArcaneChannelConnection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            POSITION_CODEC.fieldOf("position").forGetter(ArcaneChannelConnection::position),
            MODE_CODEC.fieldOf("mode").forGetter(ArcaneChannelConnection::mode),
            MachineRelativeFace.CODEC.fieldOf("face").forGetter(ArcaneChannelConnection::face),
            Codec.INT.optionalFieldOf("priority", 5).forGetter(ArcaneChannelConnection::priority),
            Codec.STRING.listOf().optionalFieldOf("item_filters", List.<String>of())
                    .forGetter(ArcaneChannelConnection::itemFilters),
            ArcaneItemFilterMode.CODEC.optionalFieldOf("item_filter_mode", ArcaneItemFilterMode.WHITELIST)
                    .forGetter(ArcaneChannelConnection::itemFilterMode))
            .apply(instance, ArcaneChannelConnection::new));

    public ArcaneChannelConnection {
        // Position has no null fallback, unlike the other fields, so it must be non-null;
        // immutable() keeps a mutable BlockPos passed in from changing the stored value later.
        position = position.immutable();
        mode = mode == null ? MachineConnectionMode.DISABLED : mode;
        face = face == null ? MachineRelativeFace.FRONT : face;
        // Priority is clamped to 0..9, for example 12 becomes 9 and -3 becomes 0.
        priority = ArcaneCoordinatorTuning.clampPriority(priority);
        itemFilters = normalizeItemFilters(itemFilters);
        itemFilterMode = itemFilterMode == null ? ArcaneItemFilterMode.WHITELIST : itemFilterMode;
    }

    public ArcaneChannelConnection(BlockPos position, MachineConnectionMode mode, MachineRelativeFace face) {
        this(position, mode, face, 5, List.of(), ArcaneItemFilterMode.WHITELIST);
    }

    /**
     * Always returns an unmodifiable list of exactly eighteen strings: a null list or null entries
     * become "", missing slots are blank and entries past the eighteenth are dropped; for example
     * ["a"] yields "a" followed by seventeen empty strings.
     */
    private static List<String> normalizeItemFilters(List<String> filters) {
        List<String> normalized = new ArrayList<>(FILTER_SLOT_COUNT);
        for (int i = 0; i < FILTER_SLOT_COUNT; i++) {
            String filter = filters != null && i < filters.size() ? filters.get(i) : "";
            normalized.add(filter == null ? "" : filter);
        }
        return List.copyOf(normalized);
    }

    public ArcaneChannelConnection withMode(MachineConnectionMode value) {
        return new ArcaneChannelConnection(position, value, face, priority, itemFilters, itemFilterMode);
    }

    public ArcaneChannelConnection withFace(MachineRelativeFace value) {
        return new ArcaneChannelConnection(position, mode, value, priority, itemFilters, itemFilterMode);
    }

    public ArcaneChannelConnection withPriority(int value) {
        return new ArcaneChannelConnection(position, mode, face, value, itemFilters, itemFilterMode);
    }

    public ArcaneChannelConnection withItemFilter(int slot, String value) {
        // An out-of-range slot returns this record unchanged instead of throwing.
        if (slot < 0 || slot >= FILTER_SLOT_COUNT) {
            return this;
        }

        // The stored list is unmodifiable, so it is copied before set; it always has eighteen
        // entries, so any slot that passed the check above is in bounds.
        List<String> updated = new ArrayList<>(itemFilters);
        updated.set(slot, value == null ? "" : value);
        return new ArcaneChannelConnection(position, mode, face, priority, updated, itemFilterMode);
    }

    /**
     * The constructor pads or cuts the given list to eighteen entries, so lists of any length are
     * accepted.
     */
    public ArcaneChannelConnection withItemFilters(List<String> values) {
        return new ArcaneChannelConnection(position, mode, face, priority, values, itemFilterMode);
    }

    public ArcaneChannelConnection withItemFilterMode(ArcaneItemFilterMode value) {
        return new ArcaneChannelConnection(position, mode, face, priority, itemFilters, value);
    }
}
