/*
 * Declares two creative tabs in a deferred register: one listing hand-picked items from
 * NeoForgeItems, and a technology tab filled from TechnologyItems.creativeItems(). Icons and
 * entries are given as lambdas, which run only when the tab's icon or contents are built, not when
 * this class loads. register attaches the tab register to the mod bus.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.machine.registry.TechnologyItems;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Sets up the mod's creative tabs. Their icons and entries read item fields from NeoForgeItems and
 * TechnologyItems, so those items must be registered before a tab is first shown.
 */
public final class NeoForgeItemGroups {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, TechnologyContentIds.MOD_ID);

    /**
     * The tab's id is arcane_realms, and its title uses the translation key
     * itemGroup.arcane_realms; if the language files lack that key, the raw key is shown as the
     * title.
     */
    public static final Supplier<CreativeModeTab> ARCANE_REALMS = CREATIVE_MODE_TABS.register(
            "arcane_realms",
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(NeoForgeItems.ARCANE_WAND))
                    .title(Component.translatable("itemGroup.arcane_realms"))
                    .displayItems((parameters, output) -> {
                        // Items show in the tab in the order they are accepted here. Each
                        // DeferredItem is passed as an item-like, so it resolves to its registered
                        // item at the moment the tab is filled.
                        output.accept(NeoForgeItems.ARCANE_WAND);
                        output.accept(NeoForgeItems.CRYSTAL_BRACELET);
                        output.accept(NeoForgeItems.CODEBLADE);
                        output.accept(NeoForgeItems.ARCANE_GLIDER);
                        output.accept(NeoForgeItems.ICE_BOW);
                        output.accept(NeoForgeItems.ENERGIZED_AMETHYST);
                        output.accept(NeoForgeItems.AMETHYST_CORE);
                        output.accept(NeoForgeItems.FROZEN_CORE);
                        output.accept(NeoForgeItems.DEEPSLATE_PILLAR_BASE);
                        output.accept(NeoForgeItems.DEEPSLATE_PILLAR);
                        output.accept(NeoForgeItems.DEEPSLATE_PILLAR_CAPITAL);
                        output.accept(NeoForgeItems.DEEPSLATE_STAIR_SUPPORT);
                        output.accept(NeoForgeItems.DEEPSLATE_CHAIN);
                        output.accept(NeoForgeItems.AMETHYST_LANTERN);
                        output.accept(NeoForgeItems.AMETHYST_LAMP);
                        output.accept(NeoForgeItems.RESONANT_WHITE_STONE);
                        output.accept(NeoForgeItems.POLISHED_RESONANT_WHITE_STONE);
                        output.accept(NeoForgeItems.RESONANT_WHITE_STONE_BRICKS);
                        output.accept(NeoForgeItems.CHISELED_RESONANT_WHITE_STONE);
                        output.accept(NeoForgeItems.CRACKED_RESONANT_WHITE_STONE);
                        output.accept(NeoForgeItems.RESONANT_WHITE_STONE_CLADDING);
                        // Spawn eggs for the seven mobs that NeoForgeItems gives an egg; the
                        // crystal dragon, witchlight and salamander have no egg.
                        output.accept(NeoForgeItems.PRISMATIC_GUARDIAN_SPAWN_EGG);
                        output.accept(NeoForgeItems.ARCANE_PILLAGER_SPAWN_EGG);
                        output.accept(NeoForgeItems.AMETHYST_CRAWLER_SPAWN_EGG);
                        output.accept(NeoForgeItems.SNOW_WITCH_SPAWN_EGG);
                        output.accept(NeoForgeItems.AMETHYST_WARRIOR_SPAWN_EGG);
                        output.accept(NeoForgeItems.AMETHYST_ARCHER_SPAWN_EGG);
                        output.accept(NeoForgeItems.PRISMATIC_GOLEM_SPAWN_EGG);
                    })
                    .build()
    );
    /**
     * The tab id and its translation key are both built from TechnologyContentIds.TECHNOLOGY_TAB,
     * so changing that constant renames both together.
     */
    public static final Supplier<CreativeModeTab> TECHNOLOGY = CREATIVE_MODE_TABS.register(
            TechnologyContentIds.TECHNOLOGY_TAB,
            () -> CreativeModeTab.builder()
                    .icon(() -> new ItemStack(TechnologyItems.CRUSHER))
                    .title(Component.translatable("itemGroup.arcane_realms." + TechnologyContentIds.TECHNOLOGY_TAB))
                    .displayItems((parameters, output) -> TechnologyItems.creativeItems().forEach(output::accept))
                    .build()
    );

    private NeoForgeItemGroups() {
    }

    public static void register(IEventBus modEventBus) {
        // Call during mod construction so both tabs are created when the creative-tab registry
        // event fires.
        CREATIVE_MODE_TABS.register(modEventBus);
    }
}
