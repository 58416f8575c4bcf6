package br.com.pritenix.registry;

import br.com.pritenix.item.ArcaneGliderItem;
import br.com.pritenix.item.ArcaneWandItem;
import br.com.pritenix.item.CodebladeItem;
import br.com.pritenix.item.CrystalBraceletItem;
import br.com.pritenix.item.DungeonFinderItem;
import br.com.pritenix.item.IceBowItem;

import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;

/**
 * Items register as a side effect of this class loading, so each field is created and registered
 * in declaration order when the class is first touched.
 */
public final class ModItems {
    public static final Item ARCANE_WAND = register(ModItemIds.ARCANE_WAND, ArcaneWandItem::new,
            new Item.Properties().stacksTo(1));
    public static final Item CRYSTAL_BRACELET = register(ModItemIds.CRYSTAL_BRACELET, CrystalBraceletItem::new,
            new Item.Properties().stacksTo(1).fireResistant());
    public static final Item CODEBLADE = register(ModItemIds.CODEBLADE, CodebladeItem::new,
            new Item.Properties()
                    .stacksTo(1)
                    .component(DataComponents.TOOL, CodebladeItem.createToolComponent())
                    .attributes(CodebladeItem.createAttributeModifiers())
                    .enchantable(18)
                    .rarity(Rarity.RARE)
                    .fireResistant());
    public static final Item ARCANE_GLIDER = register(ModItemIds.ARCANE_GLIDER, ArcaneGliderItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    public static final Item ICE_BOW = register(ModItemIds.ICE_BOW, IceBowItem::new,
            new Item.Properties().stacksTo(1).rarity(Rarity.RARE));
    /**
     * Starts with a selection of -1 in the dungeon finder component, so that stack has a value
     * before any selection is stored.
     */
    public static final Item DUNGEON_FINDER = register(ModItemIds.DUNGEON_FINDER, DungeonFinderItem::new,
            new Item.Properties()
                    .stacksTo(1)
                    .rarity(Rarity.UNCOMMON)
                    .component(ModDataComponents.DUNGEON_FINDER_SELECTION, -1));

    public static final Item ENERGIZED_AMETHYST = simple(ModItemIds.ENERGIZED_AMETHYST, new Item.Properties().stacksTo(64).rarity(Rarity.UNCOMMON));
    public static final Item AMETHYST_CORE = simple(ModItemIds.AMETHYST_CORE, new Item.Properties().stacksTo(16).rarity(Rarity.RARE));
    public static final Item FROZEN_CORE = simple(ModItemIds.FROZEN_CORE, new Item.Properties().stacksTo(16).rarity(Rarity.RARE));

    @Deprecated(forRemoval = false)
    public static final Item ARCANE_WORKBENCH = blockItem(ModItemIds.ARCANE_WORKBENCH, ModBlocks.ARCANE_WORKBENCH);
    public static final Item DEEPSLATE_PILLAR_BASE = blockItem(ModItemIds.DEEPSLATE_PILLAR_BASE, ModBlocks.DEEPSLATE_PILLAR_BASE);
    public static final Item DEEPSLATE_PILLAR = blockItem(ModItemIds.DEEPSLATE_PILLAR, ModBlocks.DEEPSLATE_PILLAR);
    public static final Item DEEPSLATE_PILLAR_CAPITAL = blockItem(ModItemIds.DEEPSLATE_PILLAR_CAPITAL, ModBlocks.DEEPSLATE_PILLAR_CAPITAL);
    public static final Item DEEPSLATE_STAIR_SUPPORT = blockItem(ModItemIds.DEEPSLATE_STAIR_SUPPORT, ModBlocks.DEEPSLATE_STAIR_SUPPORT);
    public static final Item DEEPSLATE_CHAIN = blockItem(ModItemIds.DEEPSLATE_CHAIN, ModBlocks.DEEPSLATE_CHAIN);
    public static final Item AMETHYST_LANTERN = blockItem(ModItemIds.AMETHYST_LANTERN, ModBlocks.AMETHYST_LANTERN);
    public static final Item AMETHYST_LAMP = blockItem(ModItemIds.AMETHYST_LAMP, ModBlocks.AMETHYST_LAMP);
    public static final Item RESONANT_WHITE_STONE = blockItem(ModItemIds.RESONANT_WHITE_STONE, ModBlocks.RESONANT_WHITE_STONE);
    public static final Item POLISHED_RESONANT_WHITE_STONE = blockItem(ModItemIds.POLISHED_RESONANT_WHITE_STONE, ModBlocks.POLISHED_RESONANT_WHITE_STONE);
    public static final Item RESONANT_WHITE_STONE_BRICKS = blockItem(ModItemIds.RESONANT_WHITE_STONE_BRICKS, ModBlocks.RESONANT_WHITE_STONE_BRICKS);
    public static final Item CHISELED_RESONANT_WHITE_STONE = blockItem(ModItemIds.CHISELED_RESONANT_WHITE_STONE, ModBlocks.CHISELED_RESONANT_WHITE_STONE);
    public static final Item CRACKED_RESONANT_WHITE_STONE = blockItem(ModItemIds.CRACKED_RESONANT_WHITE_STONE, ModBlocks.CRACKED_RESONANT_WHITE_STONE);
    public static final Item RESONANT_WHITE_STONE_CLADDING = blockItem(ModItemIds.RESONANT_WHITE_STONE_CLADDING, ModBlocks.RESONANT_WHITE_STONE_CLADDING);

    public static final Item PRISMATIC_GUARDIAN_SPAWN_EGG = spawnEgg(ModItemIds.PRISMATIC_GUARDIAN_SPAWN_EGG, ModEntities.PRISMATIC_GUARDIAN);
    public static final Item ARCANE_PILLAGER_SPAWN_EGG = spawnEgg(ModItemIds.ARCANE_PILLAGER_SPAWN_EGG, ModEntities.ARCANE_PILLAGER);
    public static final Item AMETHYST_CRAWLER_SPAWN_EGG = spawnEgg(ModItemIds.AMETHYST_CRAWLER_SPAWN_EGG, ModEntities.AMETHYST_CRAWLER);
    public static final Item SNOW_WITCH_SPAWN_EGG = spawnEgg(ModItemIds.SNOW_WITCH_SPAWN_EGG, ModEntities.SNOW_WITCH);
    public static final Item AMETHYST_WARRIOR_SPAWN_EGG = spawnEgg(ModItemIds.AMETHYST_WARRIOR_SPAWN_EGG, ModEntities.AMETHYST_WARRIOR);
    public static final Item AMETHYST_ARCHER_SPAWN_EGG = spawnEgg(ModItemIds.AMETHYST_ARCHER_SPAWN_EGG, ModEntities.AMETHYST_ARCHER);
    public static final Item PRISMATIC_GOLEM_SPAWN_EGG = spawnEgg(ModItemIds.PRISMATIC_GOLEM_SPAWN_EGG, ModEntities.PRISMATIC_GOLEM);

    private ModItems() {
    }

    /**
     * Empty on purpose: calling it forces class loading, which runs all the static registrations
     * above.
     */
    public static void initialize() {
    }

    private static Item simple(ResourceKey<Item> key, Item.Properties properties) {
        return register(key, Item::new, properties);
    }

    private static Item blockItem(ResourceKey<Item> key, Block block) {
        return blockItem(key, block, new Item.Properties());
    }

    /**
     * The block item inherits the block's required feature flags, so it is gated by the same
     * features as the block it places.
     */
    private static Item blockItem(ResourceKey<Item> key, Block block, Item.Properties itemProperties) {
        return register(
                key,
                properties -> new BlockItem(block, properties.useBlockDescriptionPrefix()),
                itemProperties.requiredFeatures(block.requiredFeatures()));
    }

    private static Item spawnEgg(ResourceKey<Item> key, EntityType<?> type) {
        return register(key, SpawnEggItem::new, new Item.Properties().spawnEgg(type));
    }

    /**
     * Single path for every item so the id is on the properties before construction and block
     * items are mapped before the registry sees them.
     */
    private static <T extends Item> T register(
            ResourceKey<Item> key,
            Function<Item.Properties, T> factory,
            Item.Properties properties) {
        // setId has to be applied before the factory runs, because the item is built from these
        // properties and reads the id during construction.
        T item = factory.apply(properties.setId(key));
        if (item instanceof BlockItem blockItem) {
            // Puts the block-to-item mapping into Item.BY_BLOCK, so that lookups from the block
            // find this item; without it the block has no item form.
            blockItem.registerBlocks(Item.BY_BLOCK, item);
        }
        return Registry.register(BuiltInRegistries.ITEM, key, item);
    }
}
