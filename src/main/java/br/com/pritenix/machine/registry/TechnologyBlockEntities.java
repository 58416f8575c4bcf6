/*
 * Declares the block entity types for the nine machine blocks under the arcane_realms namespace.
 * Each type is built by its block entity constructor and bound to exactly one block from
 * TechnologyBlocks. Nothing is created when the class loads: each type is only described to the
 * deferred register. That register must be attached to the mod event bus, which
 * TechnologyContentRegistries does, before the types exist. Other registry classes read these
 * suppliers, for example to attach capabilities, and may call get() only after registration has
 * run.
 */
package br.com.pritenix.machine.registry;

import br.com.pritenix.machine.block.entity.ArcaneContainerBlockEntity;
import br.com.pritenix.machine.block.entity.ArcaneCoordinatorBlockEntity;
import br.com.pritenix.machine.block.entity.ArcaneFurnaceBlockEntity;
import br.com.pritenix.machine.block.entity.ArcaneStorageTerminalBlockEntity;
import br.com.pritenix.machine.block.entity.CrusherBlockEntity;
import br.com.pritenix.machine.block.entity.CrystalGrowthChamberBlockEntity;
import br.com.pritenix.machine.block.entity.EnergizerBlockEntity;
import br.com.pritenix.machine.block.entity.EnergyBatteryBlockEntity;
import br.com.pritenix.machine.block.entity.UniversalArcaneConnectorBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyBlockEntities {
    /**
     * Every type below is added to this one register. Its namespace matches the one used for
     * blocks and items, so ids such as arcane_realms:crusher line up across registries.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "arcane_realms");

    /**
     * The block lookup sits inside the lambda, so TechnologyBlocks.CRUSHER.get() runs during
     * registration, after the block exists. Calling it while this class initialises would fail,
     * because the deferred block is not yet bound. Every entry below follows the same pattern.
     */
    public static final Supplier<BlockEntityType<CrusherBlockEntity>> CRUSHER =
            BLOCK_ENTITY_TYPES.register("crusher", () -> new BlockEntityType<>(
                    CrusherBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.CRUSHER.get()))
            );
    /**
     * Each type's block set holds a single block, so a block entity of this type is only valid on
     * the matching machine block.
     */
    public static final Supplier<BlockEntityType<ArcaneFurnaceBlockEntity>> ARCANE_FURNACE =
            BLOCK_ENTITY_TYPES.register("arcane_furnace", () -> new BlockEntityType<>(
                    ArcaneFurnaceBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ARCANE_FURNACE.get()))
            );
    public static final Supplier<BlockEntityType<EnergyBatteryBlockEntity>> ENERGY_BATTERY =
            BLOCK_ENTITY_TYPES.register("energy_battery", () -> new BlockEntityType<>(
                    EnergyBatteryBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ENERGY_BATTERY.get()))
            );
    public static final Supplier<BlockEntityType<EnergizerBlockEntity>> ENERGIZER =
            BLOCK_ENTITY_TYPES.register("energizer", () -> new BlockEntityType<>(
                    EnergizerBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ENERGIZER.get()))
            );
    public static final Supplier<BlockEntityType<CrystalGrowthChamberBlockEntity>> CRYSTAL_GROWTH_CHAMBER =
            BLOCK_ENTITY_TYPES.register("crystal_growth_chamber", () -> new BlockEntityType<>(
                    CrystalGrowthChamberBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER.get()))
            );
    public static final Supplier<BlockEntityType<ArcaneCoordinatorBlockEntity>> ARCANE_COORDINATOR =
            BLOCK_ENTITY_TYPES.register("arcane_coordinator", () -> new BlockEntityType<>(
                    ArcaneCoordinatorBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ARCANE_COORDINATOR.get()))
            );
    public static final Supplier<BlockEntityType<ArcaneContainerBlockEntity>> ARCANE_CONTAINER =
            BLOCK_ENTITY_TYPES.register("arcane_container", () -> new BlockEntityType<>(
                    ArcaneContainerBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ARCANE_CONTAINER.get()))
            );
    public static final Supplier<BlockEntityType<ArcaneStorageTerminalBlockEntity>> ARCANE_STORAGE_TERMINAL =
            BLOCK_ENTITY_TYPES.register("arcane_storage_terminal", () -> new BlockEntityType<>(
                    ArcaneStorageTerminalBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.ARCANE_STORAGE_TERMINAL.get()))
            );
    public static final Supplier<BlockEntityType<UniversalArcaneConnectorBlockEntity>> UNIVERSAL_ARCANE_CONNECTOR =
            BLOCK_ENTITY_TYPES.register("universal_arcane_connector", () -> new BlockEntityType<>(
                    UniversalArcaneConnectorBlockEntity::new,
                    Set.<Block>of(TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR.get()))
            );

    /**
     * The class only holds static registry entries and is never instantiated.
     */
    private TechnologyBlockEntities() {
    }
}
