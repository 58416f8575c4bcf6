// Stand-in for the game's Items: the vanilla items this mod and the stand-in's vanilla recipes name, registered under minecraft: ids.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    public static final Item AMETHYST_SHARD = register("amethyst_shard");
    public static final Item BLAZE_POWDER = register("blaze_powder");
    public static final Item BLUE_ICE = registerBlock("blue_ice", Blocks.BLUE_ICE);
    public static final Item BUDDING_AMETHYST = registerBlock("budding_amethyst", Blocks.BUDDING_AMETHYST);
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    /**
     * Ender pearls, snowballs, fire charges and experience bottles are plain Items here, while the
     * game gives each its own item class.
     */
    public static final Item ENDER_PEARL = register("ender_pearl", Item::new, new Item.Properties().stacksTo(16));
    public static final Item EXPERIENCE_BOTTLE = register("experience_bottle");
    public static final Item FIRE_CHARGE = register("fire_charge");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item LAPIS_LAZULI = register("lapis_lazuli");
    public static final Item SNOWBALL = register("snowball", Item::new, new Item.Properties().stacksTo(16));
    // Named only by the vanilla recipes and loot table under stubs/data/minecraft.
    public static final Item IRON_ORE = registerBlock("iron_ore", Blocks.IRON_ORE);
    public static final Item RAW_IRON = register("raw_iron");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item RAW_GOLD = register("raw_gold");
    public static final Item BEEF = register("beef");
    public static final Item COOKED_BEEF = register("cooked_beef");
    /**
     * Shears are a plain Item here that stacks to one, unlike the game's ShearsItem with
     * durability and a tool component.
     */
    public static final Item SHEARS = register("shears", Item::new, new Item.Properties().stacksTo(1));

    private Items() {
    }

    private static Item register(String path) {
        return register(path, Item::new, new Item.Properties());
    }

    private static Item registerBlock(String path, Block block) {
        return register(path, properties -> new BlockItem(block, properties), new Item.Properties().useBlockDescriptionPrefix());
    }

    private static Item register(String path, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", path));
        return Registry.register(BuiltInRegistries.ITEM, key.identifier(), factory.apply(properties.setId(key)));
    }
}
