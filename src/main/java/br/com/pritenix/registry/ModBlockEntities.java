package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;
import br.com.pritenix.block.entity.ArcaneWorkbenchBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ModBlockEntities {
    /**
     * Depends on ModBlocks.ARCANE_WORKBENCH, which class loading initializes first, so the block
     * is registered before this type.
     */
    public static final BlockEntityType<ArcaneWorkbenchBlockEntity> ARCANE_WORKBENCH = Registry.register(
        BuiltInRegistries.BLOCK_ENTITY_TYPE,
        PriteNix.id("arcane_workbench"),
        FabricBlockEntityTypeBuilder.create(ArcaneWorkbenchBlockEntity::new, ModBlocks.ARCANE_WORKBENCH).build()
    );

    private ModBlockEntities() {
    }

    /**
     * Empty on purpose: calling it loads the class, which runs the static registrations above.
     */
    public static void initialize() {
    }
}
