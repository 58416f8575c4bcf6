// Stand-in host: does the loader's and the game's part for the mod — bootstraps the vanilla content, constructs
// the @Mod class with a mod event bus, posts the registration and setup events, loads data and starts a server.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DataPackRegistryEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.jetbrains.annotations.Nullable;

public final class StandInHost {
    public static final String MOD_CLASS = "br.com.pritenix.neoforge.PriteNixNeoForge";
    // The game's own data (stubs/data, built into standin/data) and, after it, the data of the mod's class folders.
    private static final List<String> PACKS = List.of("standin/data", "data");
    private static IEventBus modBus;
    private static Object mod;
    private static DataPackRegistryEvent.NewRegistry dataPackRegistries;

    static {
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private StandInHost() {
    }

    /** Constructs the mod once per JVM and runs registration and common setup. */
    public static synchronized IEventBus boot() {
        if (modBus != null) {
            return modBus;
        }
        List.of(Blocks.AIR, Items.AIR, NeoForgeRegistries.ATTACHMENT_TYPES).forEach(vanilla -> { });
        modBus = BusBuilder.builder().build();
        mod = constructMod(modBus);
        for (Registry<?> registry : registrationOrder()) {
            modBus.post(new RegisterEvent(registry));
        }
        dataPackRegistries = modBus.post(new DataPackRegistryEvent.NewRegistry());
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        return modBus;
    }

    /** Boots the mod if needed, loads the data packs' recipes and registries and starts a server with one overworld. */
    public static MinecraftServer startServer() {
        boot();
        RegistryAccess registries = new RegistryAccess();
        dataPackRegistries.registries().forEach(declared -> registries.addDataPackRegistry(loadDataPackRegistry(declared)));
        return new MinecraftServer(registries, RecipeManager.loadFromClasspath());
    }

    /** Natural spawning's part: whether a mob of the type may spawn on the spot, by its registered placement and rules. */
    public static boolean naturalSpawnAllowed(EntityType<?> type, ServerLevel level, BlockPos pos) {
        // Only the placement and spawn-rule checks run here. The game's natural spawning also
        // weighs mob caps and the distance to players before it reaches these.
        return SpawnPlacements.isSpawnPositionOk(type, level, pos)
                && SpawnPlacements.checkSpawnRules(type, level, EntitySpawnReason.NATURAL, pos, level.getRandom());
    }

    /**
     * A level as the game's storage holds it: block states, block entities and entities through their saves
     * (players are kept apart), and the level's saved data. The game writes chunks and entities to separate
     * storages at separate times.
     */
    public record LevelSave(Map<BlockPos, BlockState> blocks, Map<BlockPos, CompoundTag> blockEntities,
                            List<CompoundTag> entities, Map<Identifier, Tag> savedData) {
    }

    public static LevelSave save(ServerLevel level) {
        Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        level.forEachBlock(blocks::put);
        Map<BlockPos, CompoundTag> blockEntities = new LinkedHashMap<>();
        level.blockEntities().forEach(blockEntity ->
                blockEntities.put(blockEntity.getBlockPos(), blockEntity.saveWithoutMetadata(level.registryAccess())));
        List<CompoundTag> entities = new ArrayList<>();
        for (Entity entity : level.getAllEntities()) {
            TagValueOutput output = new TagValueOutput();
            if (entity.save(output)) {
                entities.add(output.buildResult());
            }
        }
        return new LevelSave(blocks, blockEntities, entities, level.getDataStorage().saveAll());
    }

    /** A restart: a fresh server whose overworld loads the save (its block entities made by their blocks, then loaded). */
    public static MinecraftServer restart(LevelSave save) {
        MinecraftServer server = startServer();
        ServerLevel level = server.overworld();
        level.getDataStorage().load(save.savedData());
        level.loadBlocks(save.blocks());
        save.blockEntities().forEach((pos, tag) -> {
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            blockEntity.loadWithComponents(new TagValueInput(tag));
            level.setBlockEntity(blockEntity);
        });
        save.entities().forEach(tag ->
                EntityType.create(new TagValueInput(tag), level, EntitySpawnReason.LOAD).ifPresent(level::addFreshEntity));
        return server;
    }

    // A registry outside minecraft has its namespace before its path in the dir, as NeoForge reads them.
    private static <T> Registry<T> loadDataPackRegistry(DataPackRegistryEvent.DataPackRegistry<T> declared) {
        Identifier key = declared.key().identifier();
        String dir = key.getNamespace().equals("minecraft") ? key.getPath() : key.getNamespace() + "/" + key.getPath();
        Registry<T> registry = new Registry<>(declared.key());
        dataFiles(dir).forEach((id, text) ->
                registry.register(id, declared.codec().parse(JsonOps.INSTANCE, JsonParser.parseString(text)).getOrThrow()));
        return registry;
    }

    /** The text of every data/<namespace>/<dir>/<path>.json in the class folders, by id in id order; a mod's file wins. */
    public static Map<Identifier, String> dataFiles(String dir) {
        Map<String, String> byName = new TreeMap<>();
        try {
            List<URL> roots = new ArrayList<>();
            for (String pack : PACKS) {
                roots.addAll(Collections.list(StandInHost.class.getClassLoader().getResources(pack)));
            }
            for (URL root : roots) {
                // Only folder roots are read, so data inside a jar on the classpath is skipped
                // here, while the game's pack loading reads the data in mod jars as well.
                if (!root.getProtocol().equals("file")) {
                    continue;
                }
                try (DirectoryStream<Path> namespaces = Files.newDirectoryStream(Path.of(root.toURI()))) {
                    for (Path namespace : namespaces) {
                        Path folder = namespace.resolve(dir);
                        if (!Files.isDirectory(folder)) {
                            continue;
                        }
                        try (Stream<Path> files = Files.walk(folder)) {
                            for (Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
                                String path = folder.relativize(file).toString().replace('\\', '/');
                                byName.put(namespace.getFileName() + ":" + path.substring(0, path.length() - ".json".length()),
                                        Files.readString(file, StandardCharsets.UTF_8));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException("Could not read the data files in " + dir, exception);
        }
        Map<Identifier, String> files = new LinkedHashMap<>();
        byName.forEach((name, text) -> files.put(Identifier.parse(name), text));
        return files;
    }

    /** The data file data/<namespace>/<dir>/<path>.json of the id, the mods' over the game's, or null when none has one. */
    @Nullable
    public static JsonObject dataFile(String dir, Identifier id) {
        List<JsonObject> files = dataFilesOf(dir, id);
        return files.isEmpty() ? null : files.getLast();
    }

    /** Every pack's data file data/<namespace>/<dir>/<path>.json of the id, the game's first, as tags merge them. */
    public static List<JsonObject> dataFilesOf(String dir, Identifier id) {
        List<JsonObject> files = new ArrayList<>();
        try {
            for (String pack : PACKS) {
                for (URL file : Collections.list(StandInHost.class.getClassLoader().getResources(
                        pack + "/" + id.getNamespace() + "/" + dir + "/" + id.getPath() + ".json"))) {
                    try (InputStream in = file.openStream()) {
                        files.add(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
                    }
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return files;
    }

    public static Object mod() {
        return mod;
    }

    private static Object constructMod(IEventBus bus) {
        try {
            Class<?> modClass = Class.forName(MOD_CLASS);
            Mod annotation = modClass.getAnnotation(Mod.class);
            if (annotation == null || !annotation.value().equals(declaredModId())) {
                throw new IllegalStateException(MOD_CLASS + " is not the @Mod class of " + declaredModId());
            }
            return modClass.getConstructor(IEventBus.class).newInstance(bus);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("Could not construct the mod", exception);
        }
    }

    private static String declaredModId() {
        try (InputStream in = StandInHost.class.getResourceAsStream("/META-INF/neoforge.mods.toml")) {
            Matcher matcher = Pattern.compile("modId=\"([a-z0-9_]+)\"")
                    .matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (!matcher.find()) {
                throw new IllegalStateException("neoforge.mods.toml names no modId");
            }
            return matcher.group(1);
        } catch (IOException exception) {
            throw new IllegalStateException("Could not read neoforge.mods.toml", exception);
        }
    }

    /** Data components and attachments first, blocks before items, then everything else. */
    private static List<Registry<?>> registrationOrder() {
        List<Registry<?>> first = List.of(BuiltInRegistries.DATA_COMPONENT_TYPE, NeoForgeRegistries.ATTACHMENT_TYPES,
                BuiltInRegistries.BLOCK, BuiltInRegistries.ENTITY_TYPE, BuiltInRegistries.ITEM);
        List<Registry<?>> rest = BuiltInRegistries.REGISTRY.stream().filter(registry -> !first.contains(registry)).toList();
        return java.util.stream.Stream.concat(first.stream(), rest.stream()).toList();
    }
}
