// Stand-in for the game's StructureTemplateManager: serves templates from the data packs on the classpath,
// data/<namespace>/structure/<path>.json holding {"size": [x, y, z], "entities": [{"pos": [x, y, z], "nbt": {...}}]};
// a template no data pack has is an empty one.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static StructureTemplate load(Identifier id) {
        String file = "data/" + id.getNamespace() + "/structure/" + id.getPath() + ".json";
        try (InputStream in = StructureTemplateManager.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                return new StructureTemplate(new Vec3i(0, 0, 0), List.of());
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<StructureTemplate.EntityInfo> entities = new ArrayList<>();
            for (JsonElement element : json.getAsJsonArray("entities")) {
                JsonObject entity = element.getAsJsonObject();
                entities.add(new StructureTemplate.EntityInfo(
                        Vec3.CODEC.parse(JsonOps.INSTANCE, entity.get("pos")).getOrThrow(),
                        CompoundTag.CODEC.parse(JsonOps.INSTANCE, entity.get("nbt")).getOrThrow()));
            }
            var size = json.getAsJsonArray("size");
            return new StructureTemplate(new Vec3i(size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt()), entities);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
