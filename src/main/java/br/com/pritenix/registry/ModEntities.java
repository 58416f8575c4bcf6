package br.com.pritenix.registry;

import br.com.pritenix.PriteNix;
import br.com.pritenix.entity.AmethystArcherEntity;
import br.com.pritenix.entity.AmethystCrawlerEntity;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.AquaWhipEntity;
import br.com.pritenix.entity.ArcaneCrystalProjectileEntity;
import br.com.pritenix.entity.ArcaneFireballProjectileEntity;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.entity.ArcanePillagerEntity;
import br.com.pritenix.entity.EarthShakerEntity;
import br.com.pritenix.entity.IceBowProjectileEntity;
import br.com.pritenix.entity.LightBeamVisualEntity;
import br.com.pritenix.entity.PrismaticEnergyBeamEntity;
import br.com.pritenix.entity.PrismaticGolemEntity;
import br.com.pritenix.entity.PrismaticGuardianEntity;
import br.com.pritenix.entity.RuptureFragmentEntity;
import br.com.pritenix.entity.SlipstreamBladeEntity;
import br.com.pritenix.entity.SnowWitchEntity;
import br.com.pritenix.entity.SnowWitchFrostBoltEntity;
import br.com.pritenix.entity.SonicFistProjectileEntity;
import br.com.pritenix.mixin.SpawnPlacementsInvoker;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Registers every entity type this mod adds, each once, when the class is first loaded. Every type
 * sits in the vanilla entity-type registry under the mod's namespace, so its path must stay unique
 * among this mod's entities.
 */
public final class ModEntities {
    /**
     * The key passed to build() must name the same id as the one given to Registry.register. If
     * the two drift apart, the type is built under one name and stored under another.
     */
    private static ResourceKey<EntityType<?>> entityKey(String path) {
        return ResourceKey.create(Registries.ENTITY_TYPE, PriteNix.id(path));
    }

    /**
     * The glider is the only MISC type here that keeps save and summon, so it lasts across world
     * saves and /summon can spawn it. An update interval of 1 sends its position every tick, so a
     * ridden or fast glider moves smoothly for clients up to 96 blocks away.
     */
    public static final EntityType<ArcaneGliderEntity> ARCANE_GLIDER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("arcane_glider"),
            EntityType.Builder.of(ArcaneGliderEntity::new, MobCategory.MISC)
                    .sized(2.7F, 0.5F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build(entityKey("arcane_glider"))
    );

    /**
     * Short-lived effect and projectile types use noSave, so any left in a chunk are dropped on
     * unload rather than saved. They also use noSummon, so /summon cannot create them. All of them
     * sync every tick, because they move fast enough to stutter at any slower rate.
     */
    public static final EntityType<SlipstreamBladeEntity> SLIPSTREAM_BLADE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("slipstream_blade"),
            EntityType.Builder.of(SlipstreamBladeEntity::new, MobCategory.MISC)
                    .sized(1.4F, 0.35F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("slipstream_blade"))
    );

    public static final EntityType<RuptureFragmentEntity> RUPTURE_FRAGMENT = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("rupture_fragment"),
            EntityType.Builder.of(RuptureFragmentEntity::new, MobCategory.MISC)
                    .sized(0.35F, 0.25F)
                    .clientTrackingRange(80)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("rupture_fragment"))
    );

    public static final EntityType<ArcaneCrystalProjectileEntity> ARCANE_CRYSTAL_PROJECTILE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("arcane_crystal_projectile"),
            EntityType.Builder.of(ArcaneCrystalProjectileEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("arcane_crystal_projectile"))
    );

    public static final EntityType<ArcaneFireballProjectileEntity> ARCANE_FIREBALL_PROJECTILE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("arcane_fireball_projectile"),
            EntityType.Builder.of(ArcaneFireballProjectileEntity::new, MobCategory.MISC)
                    .sized(0.45F, 0.45F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("arcane_fireball_projectile"))
    );

    public static final EntityType<SonicFistProjectileEntity> SONIC_FIST_PROJECTILE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("sonic_fist_projectile"),
            EntityType.Builder.of(SonicFistProjectileEntity::new, MobCategory.MISC)
                    .sized(0.7F, 0.7F)
                    .clientTrackingRange(72)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("sonic_fist_projectile"))
    );

    public static final EntityType<PrismaticEnergyBeamEntity> PRISMATIC_ENERGY_BEAM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("prismatic_energy_beam"),
            EntityType.Builder.of(PrismaticEnergyBeamEntity::new, MobCategory.MISC)
                    .sized(0.42F, 0.42F)
                    .clientTrackingRange(80)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("prismatic_energy_beam"))
    );

    public static final EntityType<IceBowProjectileEntity> ICE_BOW_PROJECTILE = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("ice_bow_projectile"),
            EntityType.Builder.of(IceBowProjectileEntity::new, MobCategory.MISC)
                    .sized(0.42F, 0.42F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("ice_bow_projectile"))
    );

    public static final EntityType<SnowWitchFrostBoltEntity> SNOW_WITCH_FROST_BOLT = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("snow_witch_frost_bolt"),
            EntityType.Builder.of(SnowWitchFrostBoltEntity::new, MobCategory.MISC)
                    .sized(0.3F, 0.3F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("snow_witch_frost_bolt"))
    );

    /**
     * The 0.1 by 0.1 box appears only on effect types (whip, shaker, beam visual). Their tiny
     * hitbox adds almost no collision of its own.
     */
    public static final EntityType<AquaWhipEntity> AQUA_WHIP = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("aqua_whip"),
            EntityType.Builder.of(AquaWhipEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("aqua_whip"))
    );

    /**
     * Unlike the other monsters, the guardian syncs every tick and is seen from 96 blocks, as wide
     * as the glider. The other MONSTER types update every second tick.
     */
    public static final EntityType<PrismaticGuardianEntity> PRISMATIC_GUARDIAN = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("prismatic_guardian"),
            EntityType.Builder.of(PrismaticGuardianEntity::new, MobCategory.MONSTER)
                    .sized(1.8F, 2.8F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .build(entityKey("prismatic_guardian"))
    );

    public static final EntityType<EarthShakerEntity> EARTH_SHAKER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("earth_shaker"),
            EntityType.Builder.of(EarthShakerEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("earth_shaker"))
    );

    public static final EntityType<LightBeamVisualEntity> LIGHT_BEAM_VISUAL = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("light_beam_visual"),
            EntityType.Builder.of(LightBeamVisualEntity::new, MobCategory.MISC)
                    .sized(0.1F, 0.1F)
                    .clientTrackingRange(96)
                    .updateInterval(1)
                    .noSave()
                    .noSummon()
                    .build(entityKey("light_beam_visual"))
    );

    /**
     * Sizes are width then height in blocks. This pillager stands 2.4 tall, taller than a player.
     */
    public static final EntityType<ArcanePillagerEntity> ARCANE_PILLAGER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("arcane_pillager"),
            EntityType.Builder.of(ArcanePillagerEntity::new, MobCategory.MONSTER)
                    .sized(0.75F, 2.4F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build(entityKey("arcane_pillager"))
    );

    /**
     * The crawler has the smallest range here, 48 blocks, and a box lower than one block. It can
     * pass through one-block-high gaps, which fits its underground spawn rule.
     */
    public static final EntityType<AmethystCrawlerEntity> AMETHYST_CRAWLER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("amethyst_crawler"),
            EntityType.Builder.of(AmethystCrawlerEntity::new, MobCategory.MONSTER)
                    .sized(0.9F, 0.85F)
                    .clientTrackingRange(48)
                    .updateInterval(2)
                    .build(entityKey("amethyst_crawler"))
    );

    public static final EntityType<SnowWitchEntity> SNOW_WITCH = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("snow_witch"),
            EntityType.Builder.of(SnowWitchEntity::new, MobCategory.MONSTER)
                    .sized(0.82F, 2.35F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build(entityKey("snow_witch"))
    );

    public static final EntityType<AmethystWarriorEntity> AMETHYST_WARRIOR = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("amethyst_warrior"),
            EntityType.Builder.of(AmethystWarriorEntity::new, MobCategory.MONSTER)
                    .sized(1.2F, 2.78F)
                    .clientTrackingRange(64)
                    .updateInterval(2)
                    .build(entityKey("amethyst_warrior"))
    );

    public static final EntityType<AmethystArcherEntity> AMETHYST_ARCHER = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("amethyst_archer"),
            EntityType.Builder.of(AmethystArcherEntity::new, MobCategory.MONSTER)
                    .sized(0.72F, 2.56F)
                    .clientTrackingRange(72)
                    .updateInterval(2)
                    .build(entityKey("amethyst_archer"))
    );

    public static final EntityType<PrismaticGolemEntity> PRISMATIC_GOLEM = Registry.register(
            BuiltInRegistries.ENTITY_TYPE,
            PriteNix.id("prismatic_golem"),
            EntityType.Builder.of(PrismaticGolemEntity::new, MobCategory.MONSTER)
                    .sized(1.45F, 3.0F)
                    .clientTrackingRange(72)
                    .updateInterval(2)
                    .build(entityKey("prismatic_golem"))
    );

    private ModEntities() {
    }

    /**
     * Must run once during mod setup, after the static fields above exist. Each MONSTER type needs
     * default attributes before its first spawn, since living entities read their attributes while
     * they are built. Every new MONSTER type added above needs a line here.
     */
    public static void initialize() {
        FabricDefaultAttributeRegistry.register(PRISMATIC_GUARDIAN, PrismaticGuardianEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(ARCANE_PILLAGER, ArcanePillagerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AMETHYST_CRAWLER, AmethystCrawlerEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(SNOW_WITCH, SnowWitchEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AMETHYST_WARRIOR, AmethystWarriorEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(AMETHYST_ARCHER, AmethystArcherEntity.createAttributes());
        FabricDefaultAttributeRegistry.register(PRISMATIC_GOLEM, PrismaticGolemEntity.createAttributes());
        // The biome spawn entry only lets the crawler into the natural spawn roll for Overworld
        // biomes. Weight 30 sets its share of the monster pool, and 1 and 2 are the smallest and
        // largest group per attempt, so a spawn yields one or two crawlers.
        BiomeModifications.addSpawn(
                BiomeSelectors.foundInOverworld(),
                MobCategory.MONSTER,
                AMETHYST_CRAWLER,
                30,
                1,
                2
        );
        // Crawlers only spawn where the sky is not visible
        SpawnPlacementsInvoker.priteNix$register(
                AMETHYST_CRAWLER,
                SpawnPlacementTypes.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                (entityType, level, spawnReason, pos, random) -> !level.getLevel().canSeeSky(pos)
                        && Monster.checkMonsterSpawnRules(entityType, level, spawnReason, pos, random)
        );
    }
}
