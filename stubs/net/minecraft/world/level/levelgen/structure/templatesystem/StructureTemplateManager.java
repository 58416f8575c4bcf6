// Stand-in for the game's StructureTemplateManager: serves templates from the data packs on the classpath,
// data/<namespace>/structure/<path>.json holding {"size": [x, y, z], "entities": [{"pos": [x, y, z], "nbt": {...}}]};
// a template no data pack has is an empty one.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import standin.StandInHost;

public class StructureTemplateManager {
    private final Map<Identifier, StructureTemplate> templates = new HashMap<>();

    public StructureTemplate getOrCreate(Identifier id) {
        return templates.computeIfAbsent(id, StructureTemplateManager::load);
    }

    private static StructureTemplate load(Identifier id) {
        JsonObject json = StandInHost.dataFile("structure", id);
        if (json == null) {
            return new StructureTemplate(new Vec3i(0, 0, 0), List.of());
        }
        List<StructureTemplate.EntityInfo> entities = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray("entities")) {
            JsonObject entity = element.getAsJsonObject();
            entities.add(new StructureTemplate.EntityInfo(
                    Vec3.CODEC.parse(JsonOps.INSTANCE, entity.get("pos")).getOrThrow(),
                    CompoundTag.CODEC.parse(JsonOps.INSTANCE, entity.get("nbt")).getOrThrow()));
        }
        var size = json.getAsJsonArray("size");
        return new StructureTemplate(new Vec3i(size.get(0).getAsInt(), size.get(1).getAsInt(), size.get(2).getAsInt()), entities);
    }
}
