/*
 * Defines one entity data serializer for an optional reference to a living entity. It is encoded
 * as the optional wrapper around EntityReference's stream codec.
 */
package br.com.pritenix.port.world;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.syncher.EntityDataSerializer;
import net.minecraft.world.entity.LivingEntity;

/** Entity data serializer for an optional living-entity reference. */
public final class PortEntityData {
    public static final EntityDataSerializer<Optional<EntityReference<LivingEntity>>>
            OPTIONAL_LIVING_ENTITY_REFERENCE =
            EntityDataSerializer.forValueType(
                    ByteBufCodecs.optional(EntityReference.streamCodec()));

    private PortEntityData() {}
}
