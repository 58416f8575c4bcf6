/*
 * Shortens DeferredRegister calls for items and blocks: each method registers a supplier that
 * builds properties and passes them to a factory once the register resolves the entry. Properties
 * come either from a UnaryOperator applied to fresh defaults or from a Supplier that gives the
 * whole object. The Simple variants use the plain Item or Block constructor as the factory.
 */
package br.com.pritenix.port.registry;

import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Helpers that register items and blocks on a {@link DeferredRegister}, building their
 * properties either from defaults or from a supplier.
 */
public final class PortRegistration {

    private PortRegistration() {
    }

    // -------------------------------------------------------------- items

    public static <I extends Item> DeferredItem<I> registerItem(
            DeferredRegister.Items items,
            String name,
            Function<Item.Properties, ? extends I> factory,
            UnaryOperator<Item.Properties> props) {
        // Properties are built inside the lambda, so a fresh Item.Properties is made each time the
        // supplier runs rather than when this method is called.
        return items.register(name, () -> factory.apply(props.apply(new Item.Properties())));
    }

    public static <I extends Item> DeferredItem<I> registerItem(
            DeferredRegister.Items items,
            String name,
            Function<Item.Properties, ? extends I> factory,
            Supplier<Item.Properties> props) {
        // The supplier gives the complete properties; nothing starts from defaults here.
        return items.register(name, () -> factory.apply(props.get()));
    }

    public static DeferredItem<Item> registerSimpleItem(
            DeferredRegister.Items items,
            String name,
            UnaryOperator<Item.Properties> props) {
        // Item::new fits Function<Item.Properties, Item>, so the result is a plain Item shaped
        // only by its properties.
        return registerItem(items, name, Item::new, props);
    }

    public static DeferredItem<Item> registerSimpleItem(
            DeferredRegister.Items items,
            String name,
            Supplier<Item.Properties> props) {
        return registerItem(items, name, Item::new, props);
    }

    // -------------------------------------------------------------- blocks

    public static <B extends Block> DeferredBlock<B> registerBlock(
            DeferredRegister.Blocks blocks,
            String name,
            Function<BlockBehaviour.Properties, ? extends B> factory,
            UnaryOperator<BlockBehaviour.Properties> props) {
        // Starts from BlockBehaviour.Properties.of() and lets props adjust those defaults inside
        // the supplier.
        return blocks.register(name, () -> factory.apply(props.apply(BlockBehaviour.Properties.of())));
    }

    public static <B extends Block> DeferredBlock<B> registerBlock(
            DeferredRegister.Blocks blocks,
            String name,
            Function<BlockBehaviour.Properties, ? extends B> factory,
            Supplier<BlockBehaviour.Properties> props) {
        // The supplier gives the complete block properties, used as is.
        return blocks.register(name, () -> factory.apply(props.get()));
    }

    /**
     * Overloads split by lambda arity: a one-argument lambda such as p -> p.strength(1f) selects
     * the UnaryOperator version, while a no-argument lambda selects the Supplier version.
     */
    public static DeferredBlock<Block> registerSimpleBlock(
            DeferredRegister.Blocks blocks,
            String name,
            UnaryOperator<BlockBehaviour.Properties> props) {
        return registerBlock(blocks, name, Block::new, props);
    }

    public static DeferredBlock<Block> registerSimpleBlock(
            DeferredRegister.Blocks blocks,
            String name,
            Supplier<BlockBehaviour.Properties> props) {
        return registerBlock(blocks, name, Block::new, props);
    }
}
