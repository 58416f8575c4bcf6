/*
 * Declares the mod's block-entity types in a deferred register and hooks that register onto the
 * mod event bus, so each type is built only when the block-entity registry event runs. Its one
 * type pairs the arcane workbench block entity's constructor with the single block it may sit in,
 * read from NeoForgeBlocks at build time.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.neoforge.block.entity.ArcaneWorkbenchBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class NeoForgeBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
        DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, TechnologyContentIds.MOD_ID);

    /**
     * Depends on NeoForgeBlocks.ARCANE_WORKBENCH, which the block registry event fills first, so
     * the block is registered before this type.
     */
    public static final Supplier<BlockEntityType<ArcaneWorkbenchBlockEntity>> ARCANE_WORKBENCH = BLOCK_ENTITY_TYPES.register(
        "arcane_workbench",
        () -> new BlockEntityType<>(ArcaneWorkbenchBlockEntity::new, Set.<Block>of(NeoForgeBlocks.ARCANE_WORKBENCH.get()))
    );

    private NeoForgeBlockEntities() {
    }

    public static void register(IEventBus modEventBus) {
        // Call this once while the mod is constructed; until then the register is not listening
        // and ARCANE_WORKBENCH has no value behind it.
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
