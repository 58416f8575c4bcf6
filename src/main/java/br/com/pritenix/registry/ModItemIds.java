/*
 * Holds constant registry keys for the mod's items, one per path string, so other code can refer
 * to an item by key instead of by its registered object. Each key is built when the class
 * initializes, by pairing the item registry with the location PriteNix.id returns for the path.
 */
package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Only constants live here: creating a key does not put anything into the registry, so an item
 * registered under a different path will match none of these keys.
 */
public final class ModItemIds {
    /**
     * Static fields initialize in textual order on first use of the class, each through key, so a
     * misspelled but valid path gives a key that matches no item instead of failing here.
     */
    public static final ResourceKey<Item> ARCANE_WAND = key("arcane_wand");
    public static final ResourceKey<Item> CRYSTAL_BRACELET = key("crystal_bracelet");
    public static final ResourceKey<Item> CODEBLADE = key("codeblade");
    public static final ResourceKey<Item> ARCANE_GLIDER = key("arcane_glider");
    public static final ResourceKey<Item> ICE_BOW = key("ice_bow");
    public static final ResourceKey<Item> DUNGEON_FINDER = key("dungeon_finder");
    public static final ResourceKey<Item> ENERGIZED_AMETHYST = key("energized_amethyst");
    public static final ResourceKey<Item> AMETHYST_CORE = key("amethyst_core");
    public static final ResourceKey<Item> FROZEN_CORE = key("frozen_core");
    /**
     * This entry and the stone variants below are item keys only, since they are all built against
     * Registries.ITEM; a block with the same path sits in a separate registry under its own key.
     */
    public static final ResourceKey<Item> ARCANE_WORKBENCH = key("arcane_workbench");
    public static final ResourceKey<Item> DEEPSLATE_PILLAR_BASE = key("deepslate_pillar_base");
    public static final ResourceKey<Item> DEEPSLATE_PILLAR = key("deepslate_pillar");
    public static final ResourceKey<Item> DEEPSLATE_PILLAR_CAPITAL = key("deepslate_pillar_capital");
    public static final ResourceKey<Item> DEEPSLATE_STAIR_SUPPORT = key("deepslate_stair_support");
    public static final ResourceKey<Item> DEEPSLATE_CHAIN = key("deepslate_chain");
    public static final ResourceKey<Item> AMETHYST_LANTERN = key("amethyst_lantern");
    public static final ResourceKey<Item> AMETHYST_LAMP = key("amethyst_lamp");
    public static final ResourceKey<Item> RESONANT_WHITE_STONE = key("resonant_white_stone");
    public static final ResourceKey<Item> POLISHED_RESONANT_WHITE_STONE = key("polished_resonant_white_stone");
    public static final ResourceKey<Item> RESONANT_WHITE_STONE_BRICKS = key("resonant_white_stone_bricks");
    public static final ResourceKey<Item> CHISELED_RESONANT_WHITE_STONE = key("chiseled_resonant_white_stone");
    public static final ResourceKey<Item> CRACKED_RESONANT_WHITE_STONE = key("cracked_resonant_white_stone");
    public static final ResourceKey<Item> RESONANT_WHITE_STONE_CLADDING = key("resonant_white_stone_cladding");
    public static final ResourceKey<Item> PRISMATIC_GUARDIAN_SPAWN_EGG = key("prismatic_guardian_spawn_egg");
    public static final ResourceKey<Item> ARCANE_PILLAGER_SPAWN_EGG = key("arcane_pillager_spawn_egg");
    public static final ResourceKey<Item> AMETHYST_CRAWLER_SPAWN_EGG = key("amethyst_crawler_spawn_egg");
    public static final ResourceKey<Item> SNOW_WITCH_SPAWN_EGG = key("snow_witch_spawn_egg");
    public static final ResourceKey<Item> AMETHYST_WARRIOR_SPAWN_EGG = key("amethyst_warrior_spawn_egg");
    public static final ResourceKey<Item> AMETHYST_ARCHER_SPAWN_EGG = key("amethyst_archer_spawn_egg");
    public static final ResourceKey<Item> PRISMATIC_GOLEM_SPAWN_EGG = key("prismatic_golem_spawn_egg");

    /**
     * Private so the class cannot be instantiated, since it only carries static constants.
     */
    private ModItemIds() {
    }

    /**
     * Every constant goes through here, so all of them share one registry and one way of building
     * locations; for example, key("ice_bow") gives the item-registry key for whatever PriteNix.id
     * returns for "ice_bow".
     */
    private static ResourceKey<Item> key(String path) {
        return ResourceKey.create(Registries.ITEM, PriteNix.id(path));
    }
}
