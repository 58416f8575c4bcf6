// Stand-in for Mojang's JsonOps: DynamicOps over Gson's JsonElement tree.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement createInt(int value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createLong(long value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createDouble(double value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createBoolean(boolean value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createString(String value) {
        return new JsonPrimitive(value);
    }

    @Override
    public JsonElement createList(List<JsonElement> values) {
        JsonArray array = new JsonArray();
        values.forEach(array::add);
        return array;
    }

    @Override
    public JsonElement createMap(Map<String, JsonElement> values) {
        JsonObject object = new JsonObject();
        values.forEach(object::add);
        return object;
    }

    // Gson keeps numbers as text; they come back as Integer, Long or Double by their written form.
    @Override
    public DataResult<Number> getNumberValue(JsonElement input) {
        // Booleans are refused in this stub, while Minecraft's JsonOps reads true as 1 and false
        // as 0, so a numeric codec given a JSON boolean fails only here.
        if (!(input instanceof JsonPrimitive primitive) || !primitive.isNumber()) {
            return DataResult.error(() -> "Not a number: " + input);
        }
        String text = primitive.getAsString();
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return DataResult.success(primitive.getAsDouble());
        }
        try {
            long value = Long.parseLong(text);
            return DataResult.success(value == (int) value ? (Number) (int) value : (Number) value);
        } catch (NumberFormatException tooLarge) {
            return DataResult.success(primitive.getAsDouble());
        }
    }

    @Override
    public DataResult<Boolean> getBooleanValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive) {
            if (primitive.isBoolean()) {
                return DataResult.success(primitive.getAsBoolean());
            }
            if (primitive.isNumber()) {
                // Any nonzero number counts as true in this stub, so 0.5 and 256 give true;
                // Minecraft's JsonOps tests the number's byte value, which gives false for both.
                return DataResult.success(primitive.getAsDouble() != 0.0);
            }
        }
        return DataResult.error(() -> "Not a boolean: " + input);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input instanceof JsonPrimitive primitive && primitive.isString()) {
            return DataResult.success(primitive.getAsString());
        }
        return DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<List<JsonElement>> getList(JsonElement input) {
        if (input instanceof JsonArray array) {
            List<JsonElement> values = new ArrayList<>(array.size());
            array.forEach(values::add);
            return DataResult.success(values);
        }
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMap(JsonElement input) {
        if (input instanceof JsonObject object) {
            Map<String, JsonElement> values = new LinkedHashMap<>();
            object.entrySet().forEach(entry -> values.put(entry.getKey(), entry.getValue()));
            return DataResult.success(values);
        }
        return DataResult.error(() -> "Not a map: " + input);
    }
}
