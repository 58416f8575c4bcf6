// Stand-in for Mojang's DynamicOps: create and read maps, lists, numbers, strings and booleans of one tree format.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createInt(int value);

    T createLong(long value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createString(String value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<List<T>> getList(T input);

    /**
     * Maps here have string keys; Mojang's DynamicOps keys maps by T values and reads them as a
     * MapLike.
     */
    DataResult<Map<String, T>> getMap(T input);

    // Rebuilds the tree in another format; numbers are checked before booleans so NBT bytes stay numbers.
    @SuppressWarnings("unchecked")
    default <U> U convertTo(DynamicOps<U> out, T input) {
        if (out == this) {
            return (U) input;
        }
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((key, value) -> converted.put(key, convertTo(out, value)));
            return out.createMap(converted);
        }
        DataResult<List<T>> list = getList(input);
        if (list.isSuccess()) {
            List<U> converted = new ArrayList<>();
            list.getOrThrow().forEach(value -> converted.add(convertTo(out, value)));
            return out.createList(converted);
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            Number value = number.getOrThrow();
            if (value instanceof Double || value instanceof Float) {
                return out.createDouble(value.doubleValue());
            }
            if (value instanceof Long) {
                return out.createLong(value.longValue());
            }
            return out.createInt(value.intValue());
        }
        DataResult<Boolean> bool = getBooleanValue(input);
        if (bool.isSuccess()) {
            return out.createBoolean(bool.getOrThrow());
        }
        // Nothing else is representable (e.g. a JSON null): it becomes an empty map.
        return out.createMap(Map.of());
    }
}
