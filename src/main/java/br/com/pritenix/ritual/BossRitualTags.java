/*
 * Tag keys naming the items that may act as ritual activators and the entity types a ritual may
 * summon; the keys only name tags, whose contents come from tag data.
 */
package br.com.pritenix.ritual;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BossRitualTags {
    public static final TagKey<Item> ACTIVATORS =
            TagKey.create(Registries.ITEM, TechnologyContentIds.id("ritual_activators"));

    public static final TagKey<EntityType<?>> SUMMONABLE_BOSSES =
            TagKey.create(Registries.ENTITY_TYPE, TechnologyContentIds.id("ritual_summonable_bosses"));

    private BossRitualTags() {
    }
}
