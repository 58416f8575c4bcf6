// Stand-in host: does the loader's and the game's part for the mod — bootstraps the vanilla content, constructs
// the @Mod class with a mod event bus, posts the registration and setup events, loads data and starts a server.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class StandInHost {
    public static final String MOD_CLASS = "br.com.pritenix.neoforge.PriteNixNeoForge";
    private static IEventBus modBus;
    private static Object mod;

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
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent()).runQueuedWork();
        return modBus;
    }

    /** Boots the mod if needed, loads the data packs' recipes and starts a server with one overworld. */
    public static MinecraftServer startServer() {
        boot();
        return new MinecraftServer(new RegistryAccess(), RecipeManager.loadFromClasspath());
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
