package br.com.pritenix.ritual;

import br.com.pritenix.common.PriteNixContentIds;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

/**
 * Key of the datapack registry for ritual definitions, plus the key of the built-in prismatic
 * guardian entry.
 */
public final class BossRitualRegistries {
    public static final ResourceKey<Registry<BossRitualDefinition>> BOSS_RITUALS =
            ResourceKey.createRegistryKey(PriteNixContentIds.id("boss_ritual"));

    public static final ResourceKey<BossRitualDefinition> PRISMATIC_GUARDIAN =
            ResourceKey.create(BOSS_RITUALS, PriteNixContentIds.id("prismatic_guardian"));

    private BossRitualRegistries() {
    }
}
