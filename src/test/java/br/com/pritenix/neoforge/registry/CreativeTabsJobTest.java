package br.com.pritenix.neoforge.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import br.com.pritenix.TestWorld;
import br.com.pritenix.machine.registry.TechnologyItems;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import org.junit.jupiter.api.Test;

class CreativeTabsJobTest {
    /**
     * Display items are built from this level's enabled features.
     */
    private final TestWorld world = new TestWorld();

    @Test
    void theCreativeTabsListTheModsItemsInTheirOrder() {
        // The mod tab must list exactly these items in this order: the catalysts and weapons, then
        // the materials, the building blocks and the spawn eggs; ItemLike::asItem turns each
        // registry entry into its Item.
        List<Item> mod = Stream.of(NeoForgeItems.ARCANE_WAND, NeoForgeItems.CRYSTAL_BRACELET, NeoForgeItems.CODEBLADE,
                NeoForgeItems.ARCANE_GLIDER, NeoForgeItems.ICE_BOW, NeoForgeItems.ENERGIZED_AMETHYST,
                NeoForgeItems.AMETHYST_CORE, NeoForgeItems.FROZEN_CORE, NeoForgeItems.DEEPSLATE_PILLAR_BASE,
                NeoForgeItems.DEEPSLATE_PILLAR,
                NeoForgeItems.DEEPSLATE_PILLAR_CAPITAL, NeoForgeItems.DEEPSLATE_STAIR_SUPPORT,
                NeoForgeItems.DEEPSLATE_CHAIN, NeoForgeItems.AMETHYST_LANTERN, NeoForgeItems.AMETHYST_LAMP,
                NeoForgeItems.RESONANT_WHITE_STONE, NeoForgeItems.POLISHED_RESONANT_WHITE_STONE,
                NeoForgeItems.RESONANT_WHITE_STONE_BRICKS, NeoForgeItems.CHISELED_RESONANT_WHITE_STONE,
                NeoForgeItems.CRACKED_RESONANT_WHITE_STONE, NeoForgeItems.RESONANT_WHITE_STONE_CLADDING,
                NeoForgeItems.PRISMATIC_GUARDIAN_SPAWN_EGG, NeoForgeItems.ARCANE_PILLAGER_SPAWN_EGG,
                NeoForgeItems.AMETHYST_CRAWLER_SPAWN_EGG, NeoForgeItems.SNOW_WITCH_SPAWN_EGG,
                NeoForgeItems.AMETHYST_WARRIOR_SPAWN_EGG, NeoForgeItems.AMETHYST_ARCHER_SPAWN_EGG,
                NeoForgeItems.PRISMATIC_GOLEM_SPAWN_EGG).map(ItemLike::asItem).toList();
        assertEquals(mod, shown(NeoForgeItemGroups.ARCANE_REALMS.get()));
        // The tab's icon is the arcane wand.
        assertEquals(NeoForgeItems.ARCANE_WAND.get(), NeoForgeItemGroups.ARCANE_REALMS.get().getIconItem().getItem());
        // The technology tab must match TechnologyItems.creativeItems in content and order.
        assertEquals(TechnologyItems.creativeItems().stream().map(ItemLike::asItem).toList(),
                shown(NeoForgeItemGroups.TECHNOLOGY.get()));
    }

    private List<Item> shown(CreativeModeTab tab) {
        // Maps stacks to their items, so counts and components do not take part in the comparison.
        return tab.getDisplayItems(new CreativeModeTab.ItemDisplayParameters(world.level.enabledFeatures(), false))
                .stream().map(ItemStack::getItem).toList();
    }
}
