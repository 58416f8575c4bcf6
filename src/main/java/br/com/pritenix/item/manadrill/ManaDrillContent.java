/*
 * Declares the Mana Drill's registries: two data components, the item and the rotor projectile
 * entity type. All three registers use the arcane_realms namespace. They must be attached to the
 * mod event bus through register before their holders are resolved. The item's default properties
 * read the component holders directly.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.machine.TechnologyContentIds;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ToolMaterial;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ManaDrillContent {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "arcane_realms");
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("arcane_realms");
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "arcane_realms");

    /**
     * Has only a network codec and no persistent codec. Its value is therefore synced to clients
     * but not written into saved item data.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Boolean>> MANA_DRILL_ROTOR_DEPLOYED =
            DATA_COMPONENTS.registerComponentType("mana_drill_rotor_deployed", builder -> builder
                    .networkSynchronized(ByteBufCodecs.BOOL));
    /**
     * Persistent and synced as a variable-length long. It defaults to 0 on a new drill.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Long>> MANA_DRILL_CATACLYSM_READY_AT =
            DATA_COMPONENTS.registerComponentType("mana_drill_cataclysm_ready_at", builder -> builder
                    .persistent(Codec.LONG)
                    .networkSynchronized(ByteBufCodecs.VAR_LONG));

    /**
     * One per stack, mines as a diamond pickaxe, and is unbreakable. The properties call get() on
     * both component holders to set their defaults.
     */
    public static final DeferredItem<ManaDrillItem> MANA_DRILL = ITEMS.registerItem(
            "mana_drill",
            ManaDrillItem::new,
            properties -> properties.stacksTo(1)
                    .pickaxe(ToolMaterial.DIAMOND, 1.0F, -2.8F)
                    .component(DataComponents.UNBREAKABLE, Unit.INSTANCE)
                    .component(MANA_DRILL_ROTOR_DEPLOYED.get(), false)
                    .component(MANA_DRILL_CATACLYSM_READY_AT.get(), 0L));

    /**
     * A 0.48-block cube, tracked by clients up to 96 blocks away and updated every tick. It is not
     * saved with the world and cannot be created with the summon command.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ManaDrillRotorProjectileEntity>> MANA_DRILL_ROTOR =
            registerEntity(
                    "mana_drill_rotor",
                    EntityType.Builder.<ManaDrillRotorProjectileEntity>of(
                                    ManaDrillRotorProjectileEntity::new, MobCategory.MISC)
                            .sized(0.48F, 0.48F)
                            .clientTrackingRange(96)
                            .updateInterval(1)
                            .noSave()
                            .noSummon());

    private ManaDrillContent() {
    }

    public static void register(IEventBus modEventBus) {
        // Component types are attached to the bus before items, whose properties call get() on
        // those component holders.
        DATA_COMPONENTS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITY_TYPES.register(modEventBus);
    }

    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>>
    registerEntity(String path, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, TechnologyContentIds.id(path));
        // Building is deferred to the supplier, so the entity type is created during registration
        // with a key under the TechnologyContentIds namespace.
        Supplier<EntityType<T>> supplier = () -> builder.build(key);
        return ENTITY_TYPES.register(path, supplier);
    }
}
