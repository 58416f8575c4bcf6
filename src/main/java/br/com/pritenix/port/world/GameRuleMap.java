/*
 * Collects rule/value pairs and writes them to a vanilla GameRules in insertion order. apply
 * returns a new map of the values it overwrote, so applying that returned map later restores the
 * earlier settings. Setting the same rule twice keeps only the last value.
 */
package br.com.pritenix.port.world;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

/** Batch of game rule values; applying it returns the values it replaced. */
public final class GameRuleMap {
    private final Map<GameRules.Rule<?>, Object> values = new LinkedHashMap<>();

    private GameRuleMap() {}

    public static GameRuleMap of() {
        return new GameRuleMap();
    }

    public <T> void set(GameRules.Rule<T> rule, T value) {
        this.values.put(rule, value);
    }

    public GameRuleMap apply(net.minecraft.world.level.GameRules rules, MinecraftServer server) {
        GameRuleMap previous = GameRuleMap.of();
        this.values.forEach((rule, value) -> previous.values.put(rule, swap(rules, server, rule, value)));
        return previous;
    }

    /**
     * The cast holds because set, and apply's own puts, only ever store a value paired with its
     * rule's type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T swap(net.minecraft.world.level.GameRules rules, MinecraftServer server, GameRules.Rule<T> rule, Object value) {
        T old = rule.get(rules);
        rule.set(rules, (T) value, server);
        return old;
    }
}
