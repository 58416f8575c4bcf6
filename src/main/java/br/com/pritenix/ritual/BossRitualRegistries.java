/*
 * Holds the registry key for BossRitualDefinition entries and the key of one entry,
 * prismatic_guardian, in that registry; both ids are built by TechnologyContentIds.id.
 */
package br.com.pritenix.ritual;

import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;

public final class BossRitualRegistries {
    public static final ResourceKey<Registry<BossRitualDefinition>> BOSS_RITUALS =
            ResourceKey.createRegistryKey(TechnologyContentIds.id("boss_ritual"));

    public static final ResourceKey<BossRitualDefinition> PRISMATIC_GUARDIAN =
            ResourceKey.create(BOSS_RITUALS, TechnologyContentIds.id("prismatic_guardian"));

    private BossRitualRegistries() {
    }
}
