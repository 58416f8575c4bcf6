/*
 * Registers the nine machine blocks under arcane_realms. They share a base of hardness, blast
 * resistance and tool requirement, and each block adds its own light and sound. Light levels are
 * computed from a boolean state property declared on the block class, so the glow follows state
 * changes without extra code here. Properties are supplied lazily and built when the deferred
 * register fires on the mod bus. TechnologyItems and TechnologyBlockEntities reach these blocks
 * through get() after that point.
 */
package br.com.pritenix.machine.registry;

import br.com.pritenix.machine.block.ArcaneContainerBlock;
import br.com.pritenix.machine.block.ArcaneCoordinatorBlock;
import br.com.pritenix.machine.block.ArcaneFurnaceBlock;
import br.com.pritenix.machine.block.ArcaneStorageTerminalBlock;
import br.com.pritenix.machine.block.CrusherBlock;
import br.com.pritenix.machine.block.CrystalGrowthChamberBlock;
import br.com.pritenix.machine.block.EnergizerBlock;
import br.com.pritenix.machine.block.EnergyBatteryBlock;
import br.com.pritenix.machine.block.UniversalArcaneConnectorBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyBlocks {
    /**
     * This is the hardness passed as the first argument to strength, shared by every machine, so
     * they all take equally long to mine.
     */
    private static final float MACHINE_DESTROY_TIME = 3.0F;
    /**
     * This is the blast resistance passed as the second argument to strength; it is kept equal to
     * the hardness.
     */
    private static final float MACHINE_EXPLOSION_RESISTANCE = 3.0F;
    public static final DeferredRegister.Blocks BLOCKS =
            DeferredRegister.createBlocks("arcane_realms");

    /**
     * getValue throws if ACTIVE is not part of the crusher's state definition, so the block class
     * must declare it. The crusher glows at 8 while active and emits no light otherwise.
     */
    public static final DeferredBlock<CrusherBlock> CRUSHER = BLOCKS.registerBlock(
            "crusher",
            CrusherBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(CrusherBlock.ACTIVE) ? 8 : 0)
                    .sound(SoundType.DEEPSLATE_BRICKS)
    );
    /**
     * The furnace keys its light on LIT rather than ACTIVE. At 13 it is the brightest of these
     * machines while working.
     */
    public static final DeferredBlock<ArcaneFurnaceBlock> ARCANE_FURNACE = BLOCKS.registerBlock(
            "arcane_furnace",
            ArcaneFurnaceBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(ArcaneFurnaceBlock.LIT) ? 13 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<EnergyBatteryBlock> ENERGY_BATTERY = BLOCKS.registerBlock(
            "energy_battery",
            EnergyBatteryBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(EnergyBatteryBlock.ACTIVE) ? 9 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<EnergizerBlock> ENERGIZER = BLOCKS.registerBlock(
            "energizer",
            EnergizerBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(EnergizerBlock.ACTIVE) ? 12 : 0)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<CrystalGrowthChamberBlock> CRYSTAL_GROWTH_CHAMBER =
            BLOCKS.registerBlock(
                    "crystal_growth_chamber",
                    CrystalGrowthChamberBlock::new,
                    () -> machineProperties()
                            .lightLevel(state -> state.getValue(CrystalGrowthChamberBlock.ACTIVE) ? 12 : 0)
                            .sound(SoundType.AMETHYST)
            );
    public static final DeferredBlock<ArcaneCoordinatorBlock> ARCANE_COORDINATOR = BLOCKS.registerBlock(
            "arcane_coordinator",
            ArcaneCoordinatorBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(ArcaneCoordinatorBlock.ACTIVE) ? 11 : 0)
                    .sound(SoundType.AMETHYST)
    );
    /**
     * The container is the only block with nonzero idle light: 4 while closed, rising to 7 when
     * OPEN is true.
     */
    public static final DeferredBlock<ArcaneContainerBlock> ARCANE_CONTAINER = BLOCKS.registerBlock(
            "arcane_container",
            ArcaneContainerBlock::new,
            () -> machineProperties()
                    .lightLevel(state -> state.getValue(ArcaneContainerBlock.OPEN) ? 7 : 4)
                    .sound(SoundType.AMETHYST)
    );
    public static final DeferredBlock<ArcaneStorageTerminalBlock> ARCANE_STORAGE_TERMINAL =
            BLOCKS.registerBlock(
                    "arcane_storage_terminal",
                    ArcaneStorageTerminalBlock::new,
                    () -> machineProperties()
                            .lightLevel(state -> state.getValue(ArcaneStorageTerminalBlock.ACTIVE) ? 9 : 0)
                            .sound(SoundType.AMETHYST)
            );
    /**
     * There is no lightLevel call here, so this block keeps the default of zero light in every
     * state.
     */
    public static final DeferredBlock<UniversalArcaneConnectorBlock> UNIVERSAL_ARCANE_CONNECTOR =
            BLOCKS.registerBlock(
                    "universal_arcane_connector",
                    UniversalArcaneConnectorBlock::new,
                    () -> machineProperties().sound(SoundType.AMETHYST)
            );

    private TechnologyBlocks() {
    }

    /**
     * A new Properties object is built on each call, so one block's chained lightLevel and sound
     * settings never leak into another block. requiresCorrectToolForDrops makes the block drop
     * nothing unless it is broken with a tool the game's tool tags mark as correct for it.
     */
    private static BlockBehaviour.Properties machineProperties() {
        return BlockBehaviour.Properties.of()
                .strength(MACHINE_DESTROY_TIME, MACHINE_EXPLOSION_RESISTANCE)
                .requiresCorrectToolForDrops();
    }
}
