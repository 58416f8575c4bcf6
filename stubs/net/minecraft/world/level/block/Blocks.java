// Stand-in for the game's Blocks: the vanilla blocks this mod and the stand-in world use, registered under minecraft ids.
package net.minecraft.world.level.block;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air", Block::new, BlockBehaviour.Properties.of().air().noCollision());
    public static final Block STONE = register("stone", Block::new, BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block IRON_ORE = register("iron_ore", Block::new, BlockBehaviour.Properties.of().strength(3.0F));
    public static final Block PACKED_ICE = register("packed_ice", Block::new, BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block BLUE_ICE = register("blue_ice", Block::new, BlockBehaviour.Properties.of().strength(2.8F));
    /**
     * A plain Block here, so unlike the game's budding amethyst it has no random ticks and grows
     * no buds.
     */
    public static final Block BUDDING_AMETHYST = register("budding_amethyst", Block::new,
            BlockBehaviour.Properties.of().strength(1.5F).sound(SoundType.AMETHYST));
    public static final Block CHEST = register("chest", ChestBlock::new, BlockBehaviour.Properties.of().strength(2.5F));

    private Blocks() {
    }

    private static Block register(String path, Function<BlockBehaviour.Properties, Block> factory, BlockBehaviour.Properties properties) {
        Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
        return BuiltInRegistries.BLOCK.register(id, factory.apply(properties.setId(ResourceKey.create(Registries.BLOCK, id))));
    }
}
