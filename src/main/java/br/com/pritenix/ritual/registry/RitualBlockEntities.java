/*
 * Registers the ritual altar's block entity type through a deferred register.
 * register(modEventBus) has to run while the mod is being constructed, so that the entry is
 * created when the registry event fires.
 */
package br.com.pritenix.ritual.registry;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.ritual.block.entity.RitualAltarBlockEntity;

import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The ritual altar's block entity type, registered after NeoForgeBlocks.RITUAL_ALTAR. */
public final class RitualBlockEntities {
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, TechnologyContentIds.MOD_ID);

    /**
     * The factory is deferred, so the altar block is looked up only when this registry is filled.
     * The resulting type is valid for that one block only, and calling get() on RITUAL_ALTAR
     * before registration fails.
     */
    public static final Supplier<BlockEntityType<RitualAltarBlockEntity>> RITUAL_ALTAR = BLOCK_ENTITY_TYPES.register(
            "ritual_altar",
            () -> new BlockEntityType<>(RitualAltarBlockEntity::new, Set.<Block>of(NeoForgeBlocks.RITUAL_ALTAR.get())));

    private RitualBlockEntities() {
    }

    /**
     * Attaches the deferred register to the mod bus, which is what makes the entries above exist.
     */
    public static void register(IEventBus modEventBus) {
        BLOCK_ENTITY_TYPES.register(modEventBus);
    }
}
