/*
 * Registers the technology items under arcane_realms: plain crafting materials, machine modules
 * and one block item per machine block from TechnologyBlocks. Each module declares which machines
 * accept it by carrying a MachineModuleType plus a list of MachineModuleTarget values. The
 * blockItem helper wraps a deferred block so that its BlockItem is built only once the register
 * fires. creativeItems exposes the entries as an ItemLike list in a fixed order for callers that
 * need them together.
 */
package br.com.pritenix.machine.registry;

import br.com.pritenix.machine.module.MachineModuleItem;
import br.com.pritenix.machine.module.MachineModuleTarget;
import br.com.pritenix.machine.module.MachineModuleType;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class TechnologyItems {
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("arcane_realms");

    /**
     * stacksTo(64) matches the vanilla default stack size, so the dusts and the casing stack like
     * ordinary items.
     */
    public static final DeferredItem<Item> IRON_DUST =
            ITEMS.registerSimpleItem("iron_dust", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> GOLD_DUST =
            ITEMS.registerSimpleItem("gold_dust", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> COPPER_DUST =
            ITEMS.registerSimpleItem("copper_dust", properties -> properties.stacksTo(64));
    public static final DeferredItem<Item> MACHINE_CASING =
            ITEMS.registerSimpleItem("machine_casing", properties -> properties.stacksTo(64));
    /**
     * The two generic modules name four targets: crusher, arcane furnace, energy battery and
     * energizer. No module in this class targets the crystal growth chamber, coordinator,
     * container, storage terminal or connector. The trailing identity function adds no extra item
     * properties.
     */
    public static final DeferredItem<MachineModuleItem> ACCELERATION_MODULE =
            ITEMS.registerItem(
                    "acceleration_module",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.ACCELERATION,
                            MachineModuleTarget.CRUSHER,
                            MachineModuleTarget.ARCANE_FURNACE,
                            MachineModuleTarget.ENERGY_BATTERY,
                            MachineModuleTarget.ENERGIZER
                    ),
                    properties -> properties
            );
    /**
     * This has the same target list as ACCELERATION_MODULE; only the MachineModuleType differs, so
     * editing one list usually means checking the other.
     */
    public static final DeferredItem<MachineModuleItem> EFFICIENCY_MODULE =
            ITEMS.registerItem(
                    "efficiency_module",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.EFFICIENCY,
                            MachineModuleTarget.CRUSHER,
                            MachineModuleTarget.ARCANE_FURNACE,
                            MachineModuleTarget.ENERGY_BATTERY,
                            MachineModuleTarget.ENERGIZER
                    ),
                    properties -> properties
            );
    /**
     * Each specialization names a single target, tying it to one machine. The arcane furnace is
     * the only machine with two specializations: blast furnace and culinary chamber.
     */
    public static final DeferredItem<MachineModuleItem> MINERAL_BENEFICIATION_SPECIALIZATION =
            ITEMS.registerItem(
                    "mineral_beneficiation_specialization",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.MINERAL_BENEFICIATION,
                            MachineModuleTarget.CRUSHER
                    ),
                    properties -> properties
            );
    public static final DeferredItem<MachineModuleItem> ARCANE_BLAST_FURNACE_SPECIALIZATION =
            ITEMS.registerItem(
                    "arcane_blast_furnace_specialization",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.ARCANE_BLAST_FURNACE,
                            MachineModuleTarget.ARCANE_FURNACE
                    ),
                    properties -> properties
            );
    public static final DeferredItem<MachineModuleItem> ARCANE_CULINARY_CHAMBER_SPECIALIZATION =
            ITEMS.registerItem(
                    "arcane_culinary_chamber_specialization",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.ARCANE_CULINARY_CHAMBER,
                            MachineModuleTarget.ARCANE_FURNACE
                    ),
                    properties -> properties
            );
    public static final DeferredItem<MachineModuleItem> AMBIENT_ABSORPTION_SPECIALIZATION =
            ITEMS.registerItem(
                    "ambient_absorption_specialization",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.AMBIENT_ABSORPTION,
                            MachineModuleTarget.ENERGY_BATTERY
                    ),
                    properties -> properties
            );
    public static final DeferredItem<MachineModuleItem> CORE_SYNTHESIS_SPECIALIZATION =
            ITEMS.registerItem(
                    "core_synthesis_specialization",
                    properties -> new MachineModuleItem(
                            properties,
                            MachineModuleType.CORE_SYNTHESIS,
                            MachineModuleTarget.ENERGIZER
                    ),
                    properties -> properties
            );

    /**
     * Machine block items stack to 1. The universal arcane connector is the only exception, at 64.
     */
    public static final DeferredItem<BlockItem> CRUSHER = blockItem(
            "crusher",
            TechnologyBlocks.CRUSHER,
            1
    );
    public static final DeferredItem<BlockItem> ARCANE_FURNACE = blockItem(
            "arcane_furnace",
            TechnologyBlocks.ARCANE_FURNACE,
            1
    );
    public static final DeferredItem<BlockItem> ENERGY_BATTERY = blockItem(
            "energy_battery",
            TechnologyBlocks.ENERGY_BATTERY,
            1
    );
    public static final DeferredItem<BlockItem> ENERGIZER = blockItem(
            "energizer",
            TechnologyBlocks.ENERGIZER,
            1
    );
    public static final DeferredItem<BlockItem> CRYSTAL_GROWTH_CHAMBER = blockItem(
            "crystal_growth_chamber",
            TechnologyBlocks.CRYSTAL_GROWTH_CHAMBER,
            1
    );
    public static final DeferredItem<BlockItem> ARCANE_COORDINATOR = blockItem(
            "arcane_coordinator",
            TechnologyBlocks.ARCANE_COORDINATOR,
            1
    );
    public static final DeferredItem<BlockItem> ARCANE_CONTAINER = blockItem(
            "arcane_container",
            TechnologyBlocks.ARCANE_CONTAINER,
            1
    );
    public static final DeferredItem<BlockItem> ARCANE_STORAGE_TERMINAL = blockItem(
            "arcane_storage_terminal",
            TechnologyBlocks.ARCANE_STORAGE_TERMINAL,
            1
    );
    public static final DeferredItem<BlockItem> UNIVERSAL_ARCANE_CONNECTOR = blockItem(
            "universal_arcane_connector",
            TechnologyBlocks.UNIVERSAL_ARCANE_CONNECTOR,
            64
    );

    private TechnologyItems() {
    }

    /**
     * Registers a BlockItem under id and stacks it to at most stackSize. block.get() runs inside
     * the factory, so the item is never built while this class initialises, and the block must
     * already be registered when the item is. useBlockDescriptionPrefix makes the item take its
     * translation key from the block, so block and item share one name entry.
     */
    private static DeferredItem<BlockItem> blockItem(
            String id,
            DeferredBlock<?> block,
            int stackSize
    ) {
        return ITEMS.registerItem(
                id,
                properties -> new BlockItem(block.get(), properties.useBlockDescriptionPrefix()),
                properties -> properties.stacksTo(stackSize)
        );
    }

    /**
     * Returns an immutable list in a fixed order: the nine machine blocks, then the casing, the
     * two generic modules, the five specializations and the three dusts. Each entry is a
     * DeferredItem used as an ItemLike, so its item is looked up only when a caller resolves it,
     * which must happen after registration.
     */
    public static List<ItemLike> creativeItems() {
        return List.of(
                CRUSHER,
                ARCANE_FURNACE,
                ENERGY_BATTERY,
                ENERGIZER,
                CRYSTAL_GROWTH_CHAMBER,
                ARCANE_COORDINATOR,
                ARCANE_CONTAINER,
                ARCANE_STORAGE_TERMINAL,
                UNIVERSAL_ARCANE_CONNECTOR,
                MACHINE_CASING,
                ACCELERATION_MODULE,
                EFFICIENCY_MODULE,
                MINERAL_BENEFICIATION_SPECIALIZATION,
                ARCANE_BLAST_FURNACE_SPECIALIZATION,
                ARCANE_CULINARY_CHAMBER_SPECIALIZATION,
                AMBIENT_ABSORPTION_SPECIALIZATION,
                CORE_SYNTHESIS_SPECIALIZATION,
                IRON_DUST,
                GOLD_DUST,
                COPPER_DUST
        );
    }
}
