/*
 * Declares the mod's blocks in a NeoForge deferred register under the mod id, where each static
 * field gets a DeferredBlock holder that builds its block only when the registry event runs.
 * Shared property builders give the deepslate and resonant white stone families matching strength,
 * tool and sound settings. register(IEventBus) must be called while the mod is being constructed
 * so the deferred register hears that event.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.block.BorealWitchlightLightBlock;
import br.com.pritenix.block.DeepslatePillarBaseBlock;
import br.com.pritenix.block.DeepslatePillarBlock;
import br.com.pritenix.block.DeepslatePillarCapitalBlock;
import br.com.pritenix.block.DeepslateStairSupportBlock;
import br.com.pritenix.block.VioletEnergyBarrierBlock;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.neoforge.block.ArcaneWorkbenchBlock;
import br.com.pritenix.ritual.block.RitualAltarBlock;

import java.util.function.Function;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ChainBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Each field registers its block when the registry event fires, in the order declared.
 */
public final class NeoForgeBlocks {
    /**
     * Every field below adds to this register, so it has to be declared first; static initializers
     * run in declaration order.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(TechnologyContentIds.MOD_ID);

    /**
     * Each call to deepslateProperties returns a new builder, so the pillar pieces share settings
     * without sharing one object.
     */
    public static final DeferredBlock<Block> DEEPSLATE_PILLAR_BASE = register(
        "deepslate_pillar_base",
        DeepslatePillarBaseBlock::new,
        deepslateProperties()
    );
    public static final DeferredBlock<Block> DEEPSLATE_PILLAR = register(
        "deepslate_pillar",
        DeepslatePillarBlock::new,
        deepslateProperties()
    );
    public static final DeferredBlock<Block> DEEPSLATE_PILLAR_CAPITAL = register(
        "deepslate_pillar_capital",
        DeepslatePillarCapitalBlock::new,
        deepslateProperties()
    );
    public static final DeferredBlock<Block> DEEPSLATE_STAIR_SUPPORT = register(
        "deepslate_stair_support",
        DeepslateStairSupportBlock::new,
        deepslateProperties().noOcclusion()
    );
    public static final DeferredBlock<Block> DEEPSLATE_CHAIN = register(
        "deepslate_chain",
        ChainBlock::new,
        deepslateProperties()
    );
    /**
     * Plain full blocks built by whiteStone that differ only in their registry paths.
     */
    public static final DeferredBlock<Block> RESONANT_WHITE_STONE = whiteStone("resonant_white_stone");
    public static final DeferredBlock<Block> POLISHED_RESONANT_WHITE_STONE = whiteStone("polished_resonant_white_stone");
    public static final DeferredBlock<Block> RESONANT_WHITE_STONE_BRICKS = whiteStone("resonant_white_stone_bricks");
    public static final DeferredBlock<Block> CHISELED_RESONANT_WHITE_STONE = whiteStone("chiseled_resonant_white_stone");
    public static final DeferredBlock<Block> CRACKED_RESONANT_WHITE_STONE = whiteStone("cracked_resonant_white_stone");
    /**
     * RotatedPillarBlock gives the cladding an axis, so it can be placed facing along any of the
     * three.
     */
    public static final DeferredBlock<Block> RESONANT_WHITE_STONE_CLADDING = register(
        "resonant_white_stone_cladding",
        RotatedPillarBlock::new,
        whiteStoneProperties()
    );
    /**
     * Hardness 3 and blast resistance 6; the light function ignores the state, so the lantern
     * always glows at 12.
     */
    public static final DeferredBlock<Block> AMETHYST_LANTERN = register(
        "amethyst_lantern",
        LanternBlock::new,
        BlockBehaviour.Properties.of()
            .strength(3F, 6F)
            .requiresCorrectToolForDrops()
            .lightLevel(state -> 12)
            .sound(SoundType.AMETHYST)
            .noOcclusion()
    );
    /**
     * Like the lantern but slightly harder at 3.5 and lit at the full level of 15.
     */
    public static final DeferredBlock<Block> AMETHYST_LAMP = register(
        "amethyst_lamp",
        Block::new,
        BlockBehaviour.Properties.of()
            .strength(3.5F, 6F)
            .requiresCorrectToolForDrops()
            .lightLevel(state -> 15)
            .sound(SoundType.AMETHYST)
            .noOcclusion()
    );
    /**
     * Hardness -1 makes the block unbreakable for players, and a resistance of 3,600,000 keeps
     * explosions from destroying it.
     */
    public static final DeferredBlock<Block> VIOLET_ENERGY_BARRIER = register(
        "violet_energy_barrier",
        VioletEnergyBarrierBlock::new,
        BlockBehaviour.Properties.of()
            .strength(-1F, 3_600_000F)
            .lightLevel(state -> 15)
            .sound(SoundType.AMETHYST)
            .noOcclusion()
    );
    /**
     * Light follows the LIT state: 10 when lit and 3 otherwise.
     */
    @Deprecated(forRemoval = false)
    public static final DeferredBlock<Block> ARCANE_WORKBENCH = register(
        "arcane_workbench",
        ArcaneWorkbenchBlock::new,
        BlockBehaviour.Properties.of()
            .strength(4F, 7F)
            .requiresCorrectToolForDrops()
            .lightLevel(state -> state.getValue(ArcaneWorkbenchBlock.LIT) ? 10 : 3)
            .sound(SoundType.AMETHYST)
            .noOcclusion()
    );
    /**
     * The witchlight's light: no collision and nothing drawn, glowing at the level its state
     * carries.
     */
    public static final DeferredBlock<Block> BOREAL_WITCHLIGHT_LIGHT = register(
        "boreal_witchlight_light",
        BorealWitchlightLightBlock::new,
        BlockBehaviour.Properties.of()
            .noCollision()
            .noOcclusion()
            .lightLevel(state -> state.getValue(BorealWitchlightLightBlock.LEVEL))
    );
    /** The boss ritual altar; its block entity type is RitualBlockEntities.RITUAL_ALTAR. */
    public static final DeferredBlock<Block> RITUAL_ALTAR = register(
        "ritual_altar",
        RitualAltarBlock::new,
        BlockBehaviour.Properties.of()
            .strength(4F, 7F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.AMETHYST)
            .noOcclusion()
    );

    private NeoForgeBlocks() {
    }

    /**
     * Attaches BLOCKS to the mod event bus; without this call none of the holders above is ever
     * bound to a block.
     */
    public static void register(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
    }

    /**
     * Registers a plain Block with a fresh set of white stone properties under the given path.
     */
    private static DeferredBlock<Block> whiteStone(String path) {
        return register(path, Block::new, whiteStoneProperties());
    }

    /**
     * Hardness 3.5, blast resistance 6, drops only with the correct tool, deepslate brick sounds
     * and no occlusion, so neighbouring faces stay drawn next to these blocks.
     */
    private static BlockBehaviour.Properties deepslateProperties() {
        return BlockBehaviour.Properties.of()
            .strength(3.5F, 6F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.DEEPSLATE_BRICKS)
            .noOcclusion();
    }

    /**
     * Same strength and tool rule as deepslate but with calcite sounds, and occlusion is kept.
     */
    private static BlockBehaviour.Properties whiteStoneProperties() {
        return BlockBehaviour.Properties.of()
            .strength(3.5F, 6F)
            .requiresCorrectToolForDrops()
            .sound(SoundType.CALCITE);
    }

    /**
     * Generic over the factory's block type but returning DeferredBlock<Block>, so every field
     * shares one declared type.
     */
    private static <T extends Block> DeferredBlock<Block> register(
        final String path,
        final Function<BlockBehaviour.Properties, T> factory,
        final BlockBehaviour.Properties properties
    ) {
        // The key is built from the mod id and the path, the same id the deferred register uses
        // for the entry.
        final ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, TechnologyContentIds.id(path));
        // The supplier defers both setId and construction until the registry event, because the
        // block constructor needs its id already on the properties; each field passes its own
        // builder, so setting the key touches no other block.
        return BLOCKS.register(path, () -> factory.apply(properties.setId(key)));
    }
}
