/*
 * Reads fog ranges and cloud heights from port_environment.json in the arcane_realms mod and in
 * any mod whose id starts with arcane_realms_, then applies them on the client. Loading is lazy:
 * whichever event handler runs first triggers it, it fills three shared static maps, and it runs
 * once. While dimension effects are being registered, each id with a cloud height gets custom
 * special effects. During terrain fog rendering, the fog of the camera's biome takes precedence
 * over that of the dimension type, and both distances are capped at the incoming far plane.
 */
package br.com.pritenix.port.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.LoadingModList;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.jetbrains.annotations.Nullable;

/** Applies fog and cloud settings read from the mods' port_environment.json files. */
public final class PortEnvironment {
    /**
     * A mod's id must equal this value, or start with it followed by an underscore, for its file
     * to be read.
     */
    private static final String FAMILY = "arcane_realms";
    /**
     * Fog entries from the dimensions section; fogAt looks them up by the id of the level's
     * dimension type.
     */
    private static final Map<ResourceLocation, Fog> DIMENSION_FOG = new HashMap<>();
    private static final Map<ResourceLocation, Fog> BIOME_FOG = new HashMap<>();
    /**
     * Cloud heights come only from the dimensions section, and each one is registered as special
     * effects under the same id.
     */
    private static final Map<ResourceLocation, Float> CLOUDS = new HashMap<>();
    /**
     * True once load has started; after that the maps are never refilled.
     */
    private static boolean loaded;

    private PortEnvironment() {
    }

    private record Fog(float start, float end) {
    }

    /**
     * Synchronized, so two callers cannot fill the maps at the same time.
     */
    private static synchronized void load() {
        if (loaded) {
            return;
        }
        // The flag is set before reading, so if a file throws, later calls return at once and do
        // not read the files again.
        loaded = true;
        for (var mod : LoadingModList.get().getMods()) {
            var namespace = mod.getModId();
            // For example, arcane_realms and arcane_realms_x pass, while arcane_realmsx does not.
            if (!namespace.equals(FAMILY) && !namespace.startsWith(FAMILY + "_")) {
                continue;
            }
            // Looks up assets/<namespace>/port_environment.json inside the mod's own file.
            var file = mod.getOwningFile().getFile().findResource("assets", namespace, "port_environment.json");
            // A mod without this file is skipped.
            if (!Files.isRegularFile(file)) {
                continue;
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                var environment = JsonParser.parseReader(reader).getAsJsonObject();
                read(environment, "dimensions", DIMENSION_FOG, true);
                read(environment, "biomes", BIOME_FOG, false);
            } catch (IOException | RuntimeException exception) {
                // Any read, parse or shape error, such as a root that is not an object or a value
                // that is not a number, stops loading and names the mod id in the message.
                throw new IllegalStateException("Invalid port environment of " + namespace, exception);
            }
        }
    }

    /**
     * Copies fog entries, and cloud entries for dimensions only, from one section; a missing
     * section adds nothing, and a later mod's entry with the same id replaces an earlier one.
     */
    private static void read(JsonObject environment, String kind, Map<ResourceLocation, Fog> fog, boolean dimensions) {
        if (!environment.has(kind)) {
            return;
        }
        for (var entry : environment.getAsJsonObject(kind).entrySet()) {
            // Each key must be a valid resource location, or parse throws and load fails.
            var id = ResourceLocation.parse(entry.getKey());
            var values = entry.getValue().getAsJsonObject();
            // A missing bound takes a default of start 0 or end Float.MAX_VALUE, so an entry with
            // only fog_end 32 gives Fog(0, 32); an entry with neither key adds no fog.
            if (values.has("fog_start") || values.has("fog_end")) {
                fog.put(id, new Fog(values.has("fog_start") ? values.get("fog_start").getAsFloat() : 0F,
                        values.has("fog_end") ? values.get("fog_end").getAsFloat() : Float.MAX_VALUE));
            }
            // In the biomes section, cloud_height is ignored.
            if (dimensions && values.has("cloud_height")) {
                CLOUDS.put(id, values.get("cloud_height").getAsFloat());
            }
        }
    }

    @Nullable
    private static Fog fogAt(ClientLevel level, Camera camera) {
        var biome = level.getBiome(camera.getBlockPosition());
        var byBiome = biome.unwrapKey()
                .map(key -> BIOME_FOG.get(key.location()))
                .orElse(null);
        if (byBiome != null) {
            return byBiome;
        }
        // Dimension fog is matched by the id of the dimension type, not the id of the level's
        // dimension.
        return level.registryAccess().registryOrThrow(Registries.DIMENSION_TYPE)
                .getResourceKey(level.dimensionType())
                .map(key -> DIMENSION_FOG.get(key.location()))
                .orElse(null);
    }

    /**
     * Mod-bus handlers; because effects registration calls load here, the files can be read before
     * any fog event fires.
     */
    @EventBusSubscriber(modid = "arcane_realms", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    static final class ModEvents {
        private ModEvents() {
        }

        @SubscribeEvent
        static void registerEffects(RegisterDimensionSpecialEffectsEvent event) {
            // Cloud heights must be loaded before the map is read just below.
            load();
            // Each entry is registered under its JSON id with the configured cloud height, ground,
            // a normal sky, and neither a forced bright lightmap nor constant ambient light.
            CLOUDS.forEach((id, height) -> event.register(id, new DimensionSpecialEffects(
                    height, true, DimensionSpecialEffects.SkyType.NORMAL, false, false) {
                @Override
                public Vec3 getBrightnessDependentFogColor(Vec3 color, float daylight) {
                    // Scales the fog color by daylight, with red and green kept at no less than 6%
                    // and blue at no less than 9%; at daylight 0.5 the factors are 0.53, 0.53 and
                    // 0.545.
                    return color.multiply(daylight * 0.94F + 0.06F, daylight * 0.94F + 0.06F, daylight * 0.91F + 0.09F);
                }

                @Override
                public boolean isFoggyAt(int x, int z) {
                    // These dimensions never report thick local fog.
                    return false;
                }
            }));
        }
    }

    @EventBusSubscriber(modid = "arcane_realms", value = Dist.CLIENT)
    static final class GameEvents {
        private GameEvents() {
        }

        @SubscribeEvent
        static void renderFog(ViewportEvent.RenderFog event) {
            // Only terrain fog with the camera outside any fluid or powder snow is changed; sky
            // fog and submerged fog keep their vanilla values.
            if (event.getMode() != FogRenderer.FogMode.FOG_TERRAIN || event.getType() != FogType.NONE) {
                return;
            }
            // This can be the first event that needs the data.
            load();
            var level = Minecraft.getInstance().level;
            // Nothing is done without a level or without any fog entries.
            if (level == null || DIMENSION_FOG.isEmpty() && BIOME_FOG.isEmpty()) {
                return;
            }
            var fog = fogAt(level, event.getCamera());
            if (fog == null) {
                return;
            }
            // Both distances are capped at the incoming far plane, so the config can only pull fog
            // closer; with a far plane of 192, Fog(0, Float.MAX_VALUE) keeps 192.
            event.setNearPlaneDistance(Math.min(fog.start(), event.getFarPlaneDistance()));
            event.setFarPlaneDistance(Math.min(fog.end(), event.getFarPlaneDistance()));
            // Cancelling makes the game use the distances set here.
            event.setCanceled(true);
        }
    }
}
