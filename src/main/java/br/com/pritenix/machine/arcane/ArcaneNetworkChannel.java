/*
 * Holds an immutable network channel: its kind, active flag, energy limit, item transfer mode and
 * a list of per-position connection settings. Every with* method returns a new channel, and the
 * constructor normalizes its inputs, so decoded, created and copied channels obey the same bounds.
 * Connection edits go through connectionOrDefault and withUpdatedConnection. A position with no
 * entry therefore reads as a DISABLED, FRONT-facing connection and gains a stored entry on its
 * first edit.
 */
package br.com.pritenix.machine.arcane;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;

public record ArcaneNetworkChannel(
        int id,
        ArcaneChannelKind kind,
        boolean active,
        int energyTransferLimit,
        ArcaneItemTransferMode itemTransferMode,
        List<ArcaneChannelConnection> connections) {
    /**
     * Only id and kind are required. Missing optional fields decode as active, the default energy
     * limit, STACK mode and no connections.
     */
    public static final Codec<ArcaneNetworkChannel> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("id").forGetter(ArcaneNetworkChannel::id),
            ArcaneChannelKind.CODEC.fieldOf("kind").forGetter(ArcaneNetworkChannel::kind),
            Codec.BOOL.optionalFieldOf("active", true).forGetter(ArcaneNetworkChannel::active),
            Codec.INT.optionalFieldOf("energy_transfer_limit", ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT)
                    .forGetter(ArcaneNetworkChannel::energyTransferLimit),
            ArcaneItemTransferMode.CODEC.optionalFieldOf("item_transfer_mode", ArcaneItemTransferMode.STACK)
                    .forGetter(ArcaneNetworkChannel::itemTransferMode),
            ArcaneChannelConnection.CODEC.listOf().optionalFieldOf("connections", List.of()).forGetter(ArcaneNetworkChannel::connections)).apply(instance, ArcaneNetworkChannel::new));

    /**
     * An id below 1 is raised to 1, so 0 or -5 both become 1. A null kind becomes ENERGY, a null
     * mode becomes STACK, and null connection entries are dropped, leaving an unmodifiable list.
     */
    public ArcaneNetworkChannel {
        id = Math.max(1, id);
        kind = kind == null ? ArcaneChannelKind.ENERGY : kind;
        energyTransferLimit = ArcaneCoordinatorTuning.clampEnergyTransferLimit(energyTransferLimit);
        itemTransferMode = itemTransferMode == null ? ArcaneItemTransferMode.STACK : itemTransferMode;
        connections = connections == null ? List.of() : connections.stream().filter(value -> value != null).toList();
    }

    /**
     * Builds an active channel with the default limit, STACK mode and no connections; id and kind
     * still go through the constructor's normalization.
     */
    public static ArcaneNetworkChannel createEmpty(int id, ArcaneChannelKind kind) {
        return new ArcaneNetworkChannel(
                id,
                kind,
                true,
                ArcaneCoordinatorTuning.DEFAULT_CHANNEL_ENERGY_LIMIT,
                ArcaneItemTransferMode.STACK,
                List.of());
    }

    /**
     * The *At readers never fail for an unknown position: they read a default connection that is
     * built on demand and not stored.
     */
    public MachineConnectionMode modeAt(BlockPos position) {
        return connectionOrDefault(position).mode();
    }

    public MachineRelativeFace faceAt(BlockPos position) {
        return connectionOrDefault(position).face();
    }

    public int priorityAt(BlockPos position) {
        return connectionOrDefault(position).priority();
    }

    public List<String> itemFiltersAt(BlockPos position) {
        return connectionOrDefault(position).itemFilters();
    }

    public ArcaneItemFilterMode itemFilterModeAt(BlockPos position) {
        return connectionOrDefault(position).itemFilterMode();
    }

    /**
     * Starting from the existing or default entry keeps the position's face, priority and filters
     * when only the mode changes.
     */
    public ArcaneNetworkChannel withConnection(BlockPos position, MachineConnectionMode mode) {
        return withUpdatedConnection(connectionOrDefault(position).withMode(mode));
    }

    /**
     * Drops every entry at the position, so reading it afterwards yields the default connection
     * again.
     */
    public ArcaneNetworkChannel withoutConnection(BlockPos position) {
        List<ArcaneChannelConnection> updated = connections.stream()
                .filter(value -> !value.position().equals(position))
                .toList();
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, updated);
    }

    public ArcaneNetworkChannel withConnectionFace(BlockPos position, MachineRelativeFace face) {
        return withUpdatedConnection(connectionOrDefault(position).withFace(face));
    }

    public ArcaneNetworkChannel withConnectionPriority(BlockPos position, int value) {
        return withUpdatedConnection(connectionOrDefault(position).withPriority(value));
    }

    public ArcaneNetworkChannel withConnectionItemFilter(BlockPos position, int slot, String value) {
        return withUpdatedConnection(connectionOrDefault(position).withItemFilter(slot, value));
    }

    public ArcaneNetworkChannel withConnectionItemFilterMode(BlockPos position, ArcaneItemFilterMode value) {
        return withUpdatedConnection(connectionOrDefault(position).withItemFilterMode(value));
    }

    public ArcaneNetworkChannel withActive(boolean value) {
        return new ArcaneNetworkChannel(id, kind, value, energyTransferLimit, itemTransferMode, connections);
    }

    /**
     * The constructor clamps the value again, so callers may pass any int.
     */
    public ArcaneNetworkChannel withEnergyTransferLimit(int value) {
        return new ArcaneNetworkChannel(id, kind, active, value, itemTransferMode, connections);
    }

    public ArcaneNetworkChannel withItemTransferMode(ArcaneItemTransferMode value) {
        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, value, connections);
    }

    /**
     * Scans linearly and returns the first entry at the position. If a decoded list repeats a
     * position, only the first entry is read here.
     */
    private ArcaneChannelConnection connectionOrDefault(BlockPos position) {
        for (ArcaneChannelConnection value : connections) {
            if (value.position().equals(position)) {
                return value;
            }
        }
        return new ArcaneChannelConnection(position, MachineConnectionMode.DISABLED, MachineRelativeFace.FRONT);
    }

    /**
     * Replaces every entry at the value's position in place, keeping list order, or appends the
     * value when nothing matches.
     */
    private ArcaneNetworkChannel withUpdatedConnection(ArcaneChannelConnection value) {
        List<ArcaneChannelConnection> updated = new ArrayList<>();
        boolean replaced = false;

        for (ArcaneChannelConnection existing : connections) {
            if (existing.position().equals(value.position())) {
                updated.add(value);
                replaced = true;
            } else {
                updated.add(existing);
            }
        }

        // Without this append, edits to a position that only had the default connection would be
        // discarded.
        if (!replaced) {
            updated.add(value);
        }

        return new ArcaneNetworkChannel(id, kind, active, energyTransferLimit, itemTransferMode, updated);
    }
}
