/*
 * Declares every entity type of the mod as a deferred holder built from a vanilla
 * EntityType.Builder, then attaches three things to the mod bus: the entity-type register, default
 * attributes for the living mobs, and a spawn placement for the crawler. Every MISC type except
 * the glider is built with noSave and noSummon, while the MONSTER, AMBIENT and CREATURE types keep
 * default saving. The register method must run once during mod construction, before any holder's
 * get() is called.
 */
package br.com.pritenix.neoforge.registry;

import br.com.pritenix.entity.AmethystArcherEntity;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.AquaWhipEntity;
import br.com.pritenix.entity.ArcaneCrystalProjectileEntity;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.entity.ArcanePillagerEntity;
import br.com.pritenix.entity.BorealWitchlightEntity;
import br.com.pritenix.entity.CrystalDragonEntity;
import br.com.pritenix.entity.EarthShakerEntity;
import br.com.pritenix.entity.IceBowProjectileEntity;
import br.com.pritenix.entity.LightBeamVisualEntity;
import br.com.pritenix.entity.PrismaticEnergyBeamEntity;
import br.com.pritenix.entity.PrismaticGolemEntity;
import br.com.pritenix.entity.PrismaticGuardianEntity;
import br.com.pritenix.entity.RuptureFragmentEntity;
import br.com.pritenix.entity.SlagSalamanderEntity;
import br.com.pritenix.entity.SlipstreamBladeEntity;
import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.entity.SnowWitchFrostBoltEntity;
import br.com.pritenix.entity.SonicFistProjectileEntity;
import br.com.pritenix.machine.TechnologyContentIds;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Registers every entity type this mod adds, each once, when the registry event fires. Every type
 * sits in the vanilla entity-type registry under the mod's namespace, so its path must stay unique
 * among this mod's entities.
 */
public final class NeoForgeEntities {
    /**
     * The namespace is written out here, but entityKey builds its ids through
     * TechnologyContentIds.id, so both must resolve to the same namespace for built and stored ids
     * to agree.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "arcane_realms");

    /**
     * The key passed to build() must name the same id as the one the register stores the type
     * under. If the two drift apart, the type is built under one name and stored under another.
     */
    private static ResourceKey<EntityType<?>> entityKey(String path) {
        // Example: path "snow_witch" gives a key in the entity-type registry whose location is
        // TechnologyContentIds.id("snow_witch").
        return ResourceKey.create(Registries.ENTITY_TYPE, TechnologyContentIds.id(path));
    }

    /**
     * A flat 2.7 by 0.5 box. Unlike the other MISC types here it keeps default save and summon
     * behaviour, so a glider entity is written with its chunk and can be summoned by command;
     * updateInterval(1) sends its position to clients every tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcaneGliderEntity>> ARCANE_GLIDER = register(
            "arcane_glider",
            EntityType.Builder.<ArcaneGliderEntity>of(ArcaneGliderEntity::new, MobCategory.MISC)
                    .sized(2.7F, 0.5F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
    );

    /**
     * noSave keeps the blade out of chunk saves, so it is dropped when its chunk unloads, and
     * noSummon keeps it off the summon command; every later MISC type repeats this pair.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SlipstreamBladeEntity>> SLIPSTREAM_BLADE = register(
            "slipstream_blade",
            EntityType.Builder.<SlipstreamBladeEntity>of(SlipstreamBladeEntity::new, MobCategory.MISC)
                    .sized(1.4F, 0.35F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<RuptureFragmentEntity>> RUPTURE_FRAGMENT = register(
            "rupture_fragment",
            EntityType.Builder.<RuptureFragmentEntity>of(RuptureFragmentEntity::new, MobCategory.MISC)
                    .sized(0.35F, 0.25F)
                    .clientTrackingRange(80)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    /**
     * All projectile and effect types use updateInterval(1), one position update per tick, while
     * most mobs below use 2, an update every second tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcaneCrystalProjectileEntity>> ARCANE_CRYSTAL_PROJECTILE = register(
            "arcane_crystal_projectile",
            EntityType.Builder.<ArcaneCrystalProjectileEntity>of(ArcaneCrystalProjectileEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<ArcaneFireballProjectileEntity>> ARCANE_FIREBALL_PROJECTILE = register(
            "arcane_fireball_projectile",
            EntityType.Builder.<ArcaneFireballProjectileEntity>of(ArcaneFireballProjectileEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.45F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<SonicFistProjectileEntity>> SONIC_FIST_PROJECTILE = register(
            "sonic_fist_projectile",
            EntityType.Builder.<SonicFistProjectileEntity>of(SonicFistProjectileEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.7F)
                    .clientTrackingRange(72)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticEnergyBeamEntity>> PRISMATIC_ENERGY_BEAM = register(
            "prismatic_energy_beam",
            EntityType.Builder.<PrismaticEnergyBeamEntity>of(PrismaticEnergyBeamEntity::new, MobCategory.MISC)
                    .sized(0.42F, 0.42F)
                    .clientTrackingRange(80)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<IceBowProjectileEntity>> ICE_BOW_PROJECTILE = register(
            "ice_bow_projectile",
            EntityType.Builder.<IceBowProjectileEntity>of(IceBowProjectileEntity::new, MobCategory.MISC)
                    .sized(0.42F, 0.42F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<SnowWitchFrostBoltEntity>> SNOW_WITCH_FROST_BOLT = register(
            "snow_witch_frost_bolt",
            EntityType.Builder.<SnowWitchFrostBoltEntity>of(SnowWitchFrostBoltEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    /**
     * A 0.1 by 0.1 box is nearly no hitbox; the aqua whip, earth shaker and light beam visual all
     * use this size.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AquaWhipEntity>> AQUA_WHIP = register(
            "aqua_whip",
            EntityType.Builder.<AquaWhipEntity>of(AquaWhipEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    /**
     * The only MONSTER type with updateInterval(1); every other mob here sends updates every
     * second tick. Width 1.8 and height 2.8 set its collision box.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticGuardianEntity>> PRISMATIC_GUARDIAN = register(
            "prismatic_guardian",
            EntityType.Builder.<PrismaticGuardianEntity>of(PrismaticGuardianEntity::new, MobCategory.MONSTER)
                    .sized(1.8F, 2.8F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
    );

    public static final DeferredHolder<EntityType<?>, EntityType<EarthShakerEntity>> EARTH_SHAKER = register(
            "earth_shaker",
            EntityType.Builder.<EarthShakerEntity>of(EarthShakerEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    public static final DeferredHolder<EntityType<?>, EntityType<LightBeamVisualEntity>> LIGHT_BEAM_VISUAL = register(
            "light_beam_visual",
            EntityType.Builder.<LightBeamVisualEntity>of(LightBeamVisualEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
    );

    /**
     * First of the mobs on updateInterval(2), which halves position traffic compared with the
     * projectiles above.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<ArcanePillagerEntity>> ARCANE_PILLAGER = register(
            "arcane_pillager",
            EntityType.Builder.<ArcanePillagerEntity>of(ArcanePillagerEntity::new, MobCategory.MONSTER)
                    .sized(0.75F, 2.4F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
    );

    /**
     * Its tracking range of 48 is the shortest of all the types here. Its natural spawn rule is
     * set in registerSpawnPlacements.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<AmethystCrawlerEntity>> AMETHYST_CRAWLER = register(
            "amethyst_crawler",
            EntityType.Builder.<AmethystCrawlerEntity>of(AmethystCrawlerEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.85F)
                    .clientTrackingRange(48)
                    .updateInterval(2)
    );

    public static final DeferredHolder<EntityType<?>, EntityType<SnowWitchEntity>> SNOW_WITCH = register(
            "snow_witch",
            EntityType.Builder.<SnowWitchEntity>of(SnowWitchEntity::new, MobCategory.MONSTER)
                    .sized(0.82F, 2.35F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
    );

    public static final DeferredHolder<EntityType<?>, EntityType<AmethystWarriorEntity>> AMETHYST_WARRIOR = register(
            "amethyst_warrior",
            EntityType.Builder.<AmethystWarriorEntity>of(AmethystWarriorEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.78F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
    );

    public static final DeferredHolder<EntityType<?>, EntityType<AmethystArcherEntity>> AMETHYST_ARCHER = register(
            "amethyst_archer",
            EntityType.Builder.<AmethystArcherEntity>of(AmethystArcherEntity::new, MobCategory.MONSTER)
                    .sized(0.72F, 2.56F)
                    .clientTrackingRange(72)
                    .updateInterval(2)
    );

    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticGolemEntity>> PRISMATIC_GOLEM = register(
            "prismatic_golem",
            EntityType.Builder.<PrismaticGolemEntity>of(PrismaticGolemEntity::new, MobCategory.MONSTER)
                    .sized(1.45F, 3.0F)
                    .clientTrackingRange(72)
                    .updateInterval(2)
    );

    /**
     * The crystal dragon, the witchlight and the salamander have no Fabric registration; they are
     * registered here alongside the others.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<CrystalDragonEntity>> CRYSTAL_DRAGON = register(
            "crystal_dragon",
            EntityType.Builder.<CrystalDragonEntity>of(CrystalDragonEntity::new, MobCategory.MONSTER)
                    .sized(4.5F, 3.2F)
                    .clientTrackingRange(96)
                    .updateInterval(2)
    );

    /**
     * AMBIENT rather than MONSTER, so it counts against the ambient mob cap; it still gets an
     * attributes entry in registerAttributes.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<BorealWitchlightEntity>> BOREAL_WITCHLIGHT = register(
            "boreal_witchlight",
            EntityType.Builder.<BorealWitchlightEntity>of(BorealWitchlightEntity::new, MobCategory.AMBIENT)
                    .sized(0.5F, 0.5F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
    );

    /**
     * CREATURE category places it under the passive-animal mob cap; it also has an attributes
     * entry below.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<SlagSalamanderEntity>> SLAG_SALAMANDER = register(
            "slag_salamander",
            EntityType.Builder.<SlagSalamanderEntity>of(SlagSalamanderEntity::new, MobCategory.CREATURE)
                    .sized(1.2F, 0.7F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
    );

    /**
     * Holds only static registrations, so no instance is ever made.
     */
    private NeoForgeEntities() {
    }

    /**
     * Must be attached to the mod bus while the mod is constructed. Each MONSTER type needs
     * default attributes before its first spawn, since living entities read their attributes while
     * they are built. Every new MONSTER type added above needs a line in registerAttributes.
     */
    public static void register(IEventBus modEventBus) {
        // Attaching the register makes its entries be built during the entity-type registry event;
        // without it every holder here stays empty.
        ENTITY_TYPES.register(modEventBus);
        // Attribute creation fires after the entity types exist, so the get() calls inside
        // registerAttributes find their types.
        modEventBus.addListener(EntityAttributeCreationEvent.class, NeoForgeEntities::registerAttributes);
        // Spawn placements are collected on the mod bus too; only the crawler has a rule.
        modEventBus.addListener(RegisterSpawnPlacementsEvent.class, NeoForgeEntities::registerSpawnPlacements);
    }

    /**
     * The crawler's biome spawn is the biome modifier data/arcane_realms/neoforge/biome_modifier/amethyst_crawler.json:
     * it lets the crawler into the natural spawn roll for Overworld biomes. Weight 30 sets its share of the monster
     * pool, and 1 and 2 are the smallest and largest group per attempt, so a spawn yields one or two crawlers.
     */
    private static void registerSpawnPlacements(RegisterSpawnPlacementsEvent event) {
        // Crawlers only spawn where the sky is not visible
        event.register(
                AMETHYST_CRAWLER.get(),
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, spawnReason, pos, random) -> !level.getLevel().canSeeSky(pos)
                        && Monster.checkMonsterSpawnRules(entityType, level, spawnReason, pos, random),
                RegisterSpawnPlacementsEvent.Operation.REPLACE
        );
    }

    /**
     * Ten entries: the eight MONSTER types plus the AMBIENT witchlight and the CREATURE
     * salamander. MISC types get none. Each createAttributes() builder is finished with build()
     * before it is handed to the event.
     */
    private static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(PRISMATIC_GUARDIAN.get(), PrismaticGuardianEntity.createAttributes().build());
        event.put(ARCANE_PILLAGER.get(), ArcanePillagerEntity.createAttributes().build());
        // The crawler can spawn naturally through its placement rule, so these attributes are
        // needed at natural spawns as well as spawn-egg use.
        event.put(AMETHYST_CRAWLER.get(), AmethystCrawlerEntity.createAttributes().build());
        event.put(SNOW_WITCH.get(), SnowWitchEntity.createAttributes().build());
        event.put(AMETHYST_WARRIOR.get(), AmethystWarriorEntity.createAttributes().build());
        event.put(AMETHYST_ARCHER.get(), AmethystArcherEntity.createAttributes().build());
        event.put(PRISMATIC_GOLEM.get(), PrismaticGolemEntity.createAttributes().build());
        event.put(CRYSTAL_DRAGON.get(), CrystalDragonEntity.createAttributes().build());
        event.put(BOREAL_WITCHLIGHT.get(), BorealWitchlightEntity.createAttributes().build());
        event.put(SLAG_SALAMANDER.get(), SlagSalamanderEntity.createAttributes().build());
    }

    /**
     * The builder is captured by the supplier and built only when the registry event runs, and the
     * same path string feeds both the registered name and entityKey, so the two ids stay equal.
     */
    private static <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> register(
            String path, EntityType.Builder<T> builder) {
        // Example: register("aqua_whip", builder) stores the holder under aqua_whip and, on the
        // event, calls builder.build with the key made from TechnologyContentIds.id("aqua_whip").
        return ENTITY_TYPES.register(path, () -> builder.build(entityKey(path)));
    }
}
