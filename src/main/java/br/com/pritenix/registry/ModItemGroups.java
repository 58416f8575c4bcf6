package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

/**
 * Sets up the mod's creative tab. Its icon and entries read item fields from ModItems, so those
 * items must be registered before the tab is first shown.
 */
public final class ModItemGroups {
    public static final CreativeModeTab ARCANE_REALMS = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            PriteNix.id("arcane_realms"),
            FabricCreativeModeTab.builder()
                    .icon(() -> new ItemStack(ModItems.ARCANE_WAND))
                    .title(Component.translatable("itemGroup.arcane_realms"))
                    .displayItems((parameters, output) -> {
                        output.accept(ModItems.ARCANE_WAND);
                        output.accept(ModItems.CRYSTAL_BRACELET);
                        output.accept(ModItems.CODEBLADE);
                        output.accept(ModItems.ARCANE_GLIDER);
                        output.accept(ModItems.ICE_BOW);
                        output.accept(ModItems.DUNGEON_FINDER);
                        output.accept(ModItems.ENERGIZED_AMETHYST);
                        output.accept(ModItems.AMETHYST_CORE);
                        output.accept(ModItems.FROZEN_CORE);
                        output.accept(ModItems.DEEPSLATE_PILLAR_BASE);
                        output.accept(ModItems.DEEPSLATE_PILLAR);
                        output.accept(ModItems.DEEPSLATE_PILLAR_CAPITAL);
                        output.accept(ModItems.DEEPSLATE_STAIR_SUPPORT);
                        output.accept(ModItems.DEEPSLATE_CHAIN);
                        output.accept(ModItems.AMETHYST_LANTERN);
                        output.accept(ModItems.AMETHYST_LAMP);
                        output.accept(ModItems.RESONANT_WHITE_STONE);
                        output.accept(ModItems.POLISHED_RESONANT_WHITE_STONE);
                        output.accept(ModItems.RESONANT_WHITE_STONE_BRICKS);
                        output.accept(ModItems.CHISELED_RESONANT_WHITE_STONE);
                        output.accept(ModItems.CRACKED_RESONANT_WHITE_STONE);
                        output.accept(ModItems.RESONANT_WHITE_STONE_CLADDING);
                        output.accept(ModItems.PRISMATIC_GUARDIAN_SPAWN_EGG);
                        output.accept(ModItems.ARCANE_PILLAGER_SPAWN_EGG);
                        output.accept(ModItems.AMETHYST_CRAWLER_SPAWN_EGG);
                        output.accept(ModItems.SNOW_WITCH_SPAWN_EGG);
                        output.accept(ModItems.AMETHYST_WARRIOR_SPAWN_EGG);
                        output.accept(ModItems.AMETHYST_ARCHER_SPAWN_EGG);
                        output.accept(ModItems.PRISMATIC_GOLEM_SPAWN_EGG);
                    })
                    .build()
    );

    private ModItemGroups() {
    }

    /**
     * Left empty on purpose: calling it loads the class, and loading the class registers the tab.
     */
    public static void initialize() {
    }
}
