/*
 * One reagent condition of a ritual: a block id or a block tag, how many matching positions are
 * needed within radius, the selection order (NEAREST_THEN_Y_X_Z by default) and a visual_source
 * flag that defaults to false. After decoding, CODEC validates the exactly-one rule and the count
 * and radius ranges. matches tests a block state against the configured block or tag.
 */
package br.com.pritenix.ritual;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public record WorldReagentRequirement(
        Optional<Identifier> block,
        Optional<Identifier> tag,
        int count,
        double radius,
        RitualReagentSelection selection,
        boolean visualSource) {

    /**
     * Limits for each requirement; BossRitualDefinition also caps the count summed across its
     * requirements at 64.
     */
    public static final int MAX_COUNT = 64;
    public static final double MAX_RADIUS = 16.0D;

    public static final Codec<WorldReagentRequirement> CODEC = RecordCodecBuilder.<WorldReagentRequirement>create(instance ->
                    instance.group(
                            Identifier.CODEC.optionalFieldOf("block")
                                    .forGetter(WorldReagentRequirement::block),
                            Identifier.CODEC.optionalFieldOf("tag")
                                    .forGetter(WorldReagentRequirement::tag),
                            Codec.INT.fieldOf("count").forGetter(WorldReagentRequirement::count),
                            Codec.DOUBLE.fieldOf("radius").forGetter(WorldReagentRequirement::radius),
                            RitualReagentSelection.CODEC
                                    .optionalFieldOf("selection", RitualReagentSelection.NEAREST_THEN_Y_X_Z)
                                    .forGetter(WorldReagentRequirement::selection),
                            Codec.BOOL.optionalFieldOf("visual_source", false)
                                    .forGetter(WorldReagentRequirement::visualSource))
                    .apply(instance, WorldReagentRequirement::new))
            .validate(WorldReagentRequirement::validate);

    public WorldReagentRequirement {
        // Null Optionals become empty so that matches and validate can call isPresent directly on
        // records built in code.
        block = block == null ? Optional.empty() : block;
        tag = tag == null ? Optional.empty() : tag;
    }

    /** Matches the configured block if one is set, otherwise the configured block tag. */
    public boolean matches(BlockState state) {
        if (this.block.isPresent()) {
            // An id with no registered block leaves the Optional empty, so the state never
            // matches.
            return BuiltInRegistries.BLOCK.getOptional(this.block.get())
                    .map(state::is)
                    .orElse(false);
        }
        // With neither set the result is false; the tag key is rebuilt from the id on each call.
        return this.tag.isPresent() && state.is(TagKey.create(Registries.BLOCK, this.tag.get()));
    }

    private static DataResult<WorldReagentRequirement> validate(WorldReagentRequirement requirement) {
        // Equal presence means both are set or both are absent, and either case is rejected.
        if (requirement.block.isPresent() == requirement.tag.isPresent()) {
            return DataResult.error(() -> "A world reagent must declare exactly one of block or tag");
        }
        if (requirement.count < 1 || requirement.count > MAX_COUNT) {
            return DataResult.error(() -> "World reagent count must be between 1 and 64");
        }
        // NaN would pass both comparisons, so isFinite is tested first; the accepted range is
        // above 0 up to 16.
        if (!Double.isFinite(requirement.radius) || requirement.radius <= 0.0D
                || requirement.radius > MAX_RADIUS) {
            return DataResult.error(() -> "World reagent radius must be greater than 0 and at most 16.0");
        }
        return DataResult.success(requirement);
    }
}
