/*
 * Declares the mod's items in a deferred item register: five items with their own classes, three
 * plain materials, block items for NeoForgeBlocks entries, and spawn eggs for seven mobs. Every
 * item goes through ITEMS.registerItem or ITEMS.registerSimpleBlockItem, and each is built when
 * the item registry event fires. Block items and spawn eggs reach their block or entity type
 * through suppliers, which are read only when the item is built.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.item.ArcaneGliderItem;
import br.com.pritenix.item.ArcaneWandItem;
import br.com.pritenix.item.CodebladeItem;
import br.com.pritenix.item.CrystalBraceletItem;
import br.com.pritenix.item.IceBowItem;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Items register when the registry event fires, each in declaration order, under the mod's
 * namespace.
 */
public final class NeoForgeItems {
    /**
     * Each item's id is arcane_realms:<path>.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcane_realms");

    /**
     * Each item with its own class stacks to one; the bracelet and codeblade are also
     * fireResistant, so as dropped items they survive fire and lava.
     */
    public static final DeferredItem<ArcaneWandItem> ARCANE_WAND = register("arcane_wand", ArcaneWandItem::new,
            properties -> properties.stacksTo(1));
    public static final DeferredItem<CrystalBraceletItem> CRYSTAL_BRACELET = register("crystal_bracelet", CrystalBraceletItem::new,
            properties -> properties.stacksTo(1).fireResistant());
    /**
     * The tool component and attribute modifiers come from CodebladeItem's static factories, run
     * when the properties are built; enchantable(18) sets its enchantability, which shapes
     * enchanting-table results.
     */
    public static final DeferredItem<CodebladeItem> CODEBLADE = register("codeblade", CodebladeItem::new,
            properties -> properties
                    .stacksTo(1)
                    .component(DataComponents.TOOL, CodebladeItem.createToolComponent())
                    .attributes(CodebladeItem.createAttributeModifiers())
                    .enchantable(18)
                    .rarity(Rarity.RARE)
                    .fireResistant());
    public static final DeferredItem<ArcaneGliderItem> ARCANE_GLIDER = register("arcane_glider", ArcaneGliderItem::new,
            properties -> properties.stacksTo(1).rarity(Rarity.RARE));
    public static final DeferredItem<IceBowItem> ICE_BOW = register("ice_bow", IceBowItem::new,
            properties -> properties.stacksTo(1).rarity(Rarity.RARE));

    /**
     * Plain items made with the base Item class through simple; energized amethyst stacks to 64,
     * and each core stacks to 16.
     */
    public static final DeferredItem<Item> ENERGIZED_AMETHYST = simple("energized_amethyst", properties -> properties.stacksTo(64).rarity(Rarity.UNCOMMON));
    public static final DeferredItem<Item> AMETHYST_CORE = simple("amethyst_core", properties -> properties.stacksTo(16).rarity(Rarity.RARE));
    public static final DeferredItem<Item> FROZEN_CORE = simple("frozen_core", properties -> properties.stacksTo(16).rarity(Rarity.RARE));

    /**
     * forRemoval = false marks the item as discouraged without scheduling its removal; it is still
     * registered like the rest.
     */
    @Deprecated(forRemoval = false)
    public static final DeferredItem<BlockItem> ARCANE_WORKBENCH = blockItem("arcane_workbench", NeoForgeBlocks.ARCANE_WORKBENCH);
    /**
     * Each block item takes its block holder from NeoForgeBlocks and gets default item properties.
     */
    public static final DeferredItem<BlockItem> DEEPSLATE_PILLAR_BASE = blockItem("deepslate_pillar_base", NeoForgeBlocks.DEEPSLATE_PILLAR_BASE);
    public static final DeferredItem<BlockItem> DEEPSLATE_PILLAR = blockItem("deepslate_pillar", NeoForgeBlocks.DEEPSLATE_PILLAR);
    public static final DeferredItem<BlockItem> DEEPSLATE_PILLAR_CAPITAL = blockItem("deepslate_pillar_capital", NeoForgeBlocks.DEEPSLATE_PILLAR_CAPITAL);
    public static final DeferredItem<BlockItem> DEEPSLATE_STAIR_SUPPORT = blockItem("deepslate_stair_support", NeoForgeBlocks.DEEPSLATE_STAIR_SUPPORT);
    public static final DeferredItem<BlockItem> DEEPSLATE_CHAIN = blockItem("deepslate_chain", NeoForgeBlocks.DEEPSLATE_CHAIN);
    public static final DeferredItem<BlockItem> AMETHYST_LANTERN = blockItem("amethyst_lantern", NeoForgeBlocks.AMETHYST_LANTERN);
    public static final DeferredItem<BlockItem> AMETHYST_LAMP = blockItem("amethyst_lamp", NeoForgeBlocks.AMETHYST_LAMP);
    public static final DeferredItem<BlockItem> RESONANT_WHITE_STONE = blockItem("resonant_white_stone", NeoForgeBlocks.RESONANT_WHITE_STONE);
    public static final DeferredItem<BlockItem> POLISHED_RESONANT_WHITE_STONE = blockItem("polished_resonant_white_stone", NeoForgeBlocks.POLISHED_RESONANT_WHITE_STONE);
    public static final DeferredItem<BlockItem> RESONANT_WHITE_STONE_BRICKS = blockItem("resonant_white_stone_bricks", NeoForgeBlocks.RESONANT_WHITE_STONE_BRICKS);
    public static final DeferredItem<BlockItem> CHISELED_RESONANT_WHITE_STONE = blockItem("chiseled_resonant_white_stone", NeoForgeBlocks.CHISELED_RESONANT_WHITE_STONE);
    public static final DeferredItem<BlockItem> CRACKED_RESONANT_WHITE_STONE = blockItem("cracked_resonant_white_stone", NeoForgeBlocks.CRACKED_RESONANT_WHITE_STONE);
    public static final DeferredItem<BlockItem> RESONANT_WHITE_STONE_CLADDING = blockItem("resonant_white_stone_cladding", NeoForgeBlocks.RESONANT_WHITE_STONE_CLADDING);
    public static final DeferredItem<BlockItem> RITUAL_ALTAR = blockItem("ritual_altar", NeoForgeBlocks.RITUAL_ALTAR);

    /**
     * A method reference to each holder's get keeps the entity type unread until the egg's
     * properties are built.
     */
    public static final DeferredItem<SpawnEggItem> PRISMATIC_GUARDIAN_SPAWN_EGG = spawnEgg("prismatic_guardian_spawn_egg", NeoForgeEntities.PRISMATIC_GUARDIAN::get);
    public static final DeferredItem<SpawnEggItem> ARCANE_PILLAGER_SPAWN_EGG = spawnEgg("arcane_pillager_spawn_egg", NeoForgeEntities.ARCANE_PILLAGER::get);
    public static final DeferredItem<SpawnEggItem> AMETHYST_CRAWLER_SPAWN_EGG = spawnEgg("amethyst_crawler_spawn_egg", NeoForgeEntities.AMETHYST_CRAWLER::get);
    public static final DeferredItem<SpawnEggItem> SNOW_WITCH_SPAWN_EGG = spawnEgg("snow_witch_spawn_egg", NeoForgeEntities.SNOW_WITCH::get);
    public static final DeferredItem<SpawnEggItem> AMETHYST_WARRIOR_SPAWN_EGG = spawnEgg("amethyst_warrior_spawn_egg", NeoForgeEntities.AMETHYST_WARRIOR::get);
    public static final DeferredItem<SpawnEggItem> AMETHYST_ARCHER_SPAWN_EGG = spawnEgg("amethyst_archer_spawn_egg", NeoForgeEntities.AMETHYST_ARCHER::get);
    public static final DeferredItem<SpawnEggItem> PRISMATIC_GOLEM_SPAWN_EGG = spawnEgg("prismatic_golem_spawn_egg", NeoForgeEntities.PRISMATIC_GOLEM::get);

    private NeoForgeItems() {
    }

    public static void register(IEventBus modEventBus) {
        // Call during mod construction; until the item registry event fires, every DeferredItem
        // here is unbound.
        ITEMS.register(modEventBus);
    }

    /**
     * Shortcut for items with no class of their own: Item::new is the factory.
     */
    private static DeferredItem<Item> simple(String path, UnaryOperator<Item.Properties> properties) {
        return register(path, Item::new, properties);
    }

    /**
     * The block is read when the item is built, which is after the blocks are registered.
     */
    private static DeferredItem<BlockItem> blockItem(String path, Supplier<? extends Block> block) {
        // registerSimpleBlockItem builds a BlockItem with default properties; the path given here
        // becomes the item's id, and the block is taken from the supplier.
        return ITEMS.registerSimpleBlockItem(path, block);
    }

    /**
     * The entity type is read when the item is built, which is after the entity types are
     * registered.
     */
    private static DeferredItem<SpawnEggItem> spawnEgg(String path, Supplier<? extends EntityType<?>> type) {
        // Example: spawnEgg("snow_witch_spawn_egg", SNOW_WITCH::get) builds a SpawnEggItem whose
        // properties name the snow witch type, fetched at the moment the item is created.
        return register(path, SpawnEggItem::new, properties -> properties.spawnEgg(type.get()));
    }

    /**
     * Single path for every item so the id is on the properties before construction.
     */
    private static <T extends Item> DeferredItem<T> register(
            String path,
            Function<Item.Properties, T> factory,
            UnaryOperator<Item.Properties> properties) {
        // registerItem makes fresh Properties with this item's id already set, applies the
        // operator, then passes the result to the factory, so every constructor here sees an id.
        return ITEMS.registerItem(path, factory, properties);
    }
}
