/*
 * Describes one boss ritual as decoded from data. CODEC reads the fields, fills spawn_offset (0,
 * 1, 0) and duplicate_radius 0 when they are absent, builds the record and then runs validate; the
 * first failing check becomes the decode error. The compact constructor turns the reagent list
 * into an unmodifiable copy.
 */
package br.com.pritenix.ritual;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.resources.Identifier;

public record BossRitualDefinition(
        Identifier activator,
        Identifier entityType,
        int channelTicks,
        List<WorldReagentRequirement> worldReagents,
        RitualSpawnOffset spawnOffset,
        double duplicateRadius,
        Identifier visualProfile) {

    /**
     * 72,000 ticks is one hour at the standard 20 ticks per second.
     */
    public static final int MAX_CHANNEL_TICKS = 72_000;
    public static final int MAX_REQUIREMENTS = 8;
    /**
     * Caps the count summed across requirements, which is tighter than 8 requirements of up to 64
     * each: two requirements of 40 give 80 and are rejected.
     */
    public static final int MAX_BOUND_POSITIONS = 64;
    public static final double MAX_DUPLICATE_RADIUS = 512.0D;

    public static final Codec<BossRitualDefinition> CODEC = RecordCodecBuilder.<BossRitualDefinition>create(instance ->
                    instance.group(
                            Identifier.CODEC.fieldOf("activator").forGetter(BossRitualDefinition::activator),
                            Identifier.CODEC.fieldOf("entity_type").forGetter(BossRitualDefinition::entityType),
                            Codec.INT.fieldOf("channel_ticks").forGetter(BossRitualDefinition::channelTicks),
                            WorldReagentRequirement.CODEC.listOf()
                                    .fieldOf("world_reagents")
                                    .forGetter(BossRitualDefinition::worldReagents),
                            RitualSpawnOffset.CODEC.optionalFieldOf("spawn_offset", new RitualSpawnOffset(0, 1, 0))
                                    .forGetter(BossRitualDefinition::spawnOffset),
                            Codec.DOUBLE.optionalFieldOf("duplicate_radius", 0.0D)
                                    .forGetter(BossRitualDefinition::duplicateRadius),
                            Identifier.CODEC.fieldOf("visual_profile").forGetter(BossRitualDefinition::visualProfile)
                    ).apply(instance, BossRitualDefinition::new))
            .validate(BossRitualDefinition::validate);

    public BossRitualDefinition {
        // List.copyOf rejects a null list or null element with NullPointerException and yields an
        // unmodifiable list, so later changes to the caller's list cannot reach the definition.
        worldReagents = List.copyOf(worldReagents);
    }

    private static DataResult<BossRitualDefinition> validate(BossRitualDefinition definition) {
        if (definition.channelTicks < 1 || definition.channelTicks > MAX_CHANNEL_TICKS) {
            return DataResult.error(() -> "Ritual channel_ticks must be between 1 and 72000");
        }
        if (definition.worldReagents.isEmpty() || definition.worldReagents.size() > MAX_REQUIREMENTS) {
            return DataResult.error(() -> "A ritual must have between 1 and 8 world reagent requirements");
        }
        int totalReagents = definition.worldReagents.stream().mapToInt(WorldReagentRequirement::count).sum();
        if (totalReagents > MAX_BOUND_POSITIONS) {
            return DataResult.error(() -> "A ritual may bind at most 64 world reagent positions");
        }
        // Double.isFinite comes first because NaN fails every comparison and would otherwise slip
        // past both range checks.
        if (!Double.isFinite(definition.duplicateRadius) || definition.duplicateRadius < 0.0D
                || definition.duplicateRadius > MAX_DUPLICATE_RADIUS) {
            return DataResult.error(() -> "Ritual duplicate_radius must be between 0 and 512.0");
        }
        return DataResult.success(definition);
    }
}
