/*
 * Wraps seven vanilla game-rule keys as Rule objects, so callers such as GameRuleMap can read and
 * write boolean and integer rules through one generic interface. flag and number each build an
 * anonymous Rule. It reads through getBoolean or getInt and writes through getRule(key).set,
 * handing the server to the vanilla value.
 */
package br.com.pritenix.port.world;

import net.minecraft.server.MinecraftServer;

/** Named 1.21.1 game rules. */
public final class GameRules {
    /**
     * Constant names differ from the vanilla fields they wrap: MOB_DROPS is the mob-loot rule,
     * ADVANCE_TIME the daylight cycle and ADVANCE_WEATHER the weather cycle.
     */
    public static final Rule<Boolean> MOB_GRIEFING = flag(net.minecraft.world.level.GameRules.RULE_MOBGRIEFING);
    public static final Rule<Boolean> MOB_DROPS = flag(net.minecraft.world.level.GameRules.RULE_DOMOBLOOT);
    public static final Rule<Boolean> SPECTATORS_GENERATE_CHUNKS =
            flag(net.minecraft.world.level.GameRules.RULE_SPECTATORSGENERATECHUNKS);
    /**
     * Random tick speed is the only integer rule here, so it is the only one built with number.
     */
    public static final Rule<Integer> RANDOM_TICK_SPEED = number(net.minecraft.world.level.GameRules.RULE_RANDOMTICKING);
    public static final Rule<Boolean> SPAWN_MOBS = flag(net.minecraft.world.level.GameRules.RULE_DOMOBSPAWNING);
    public static final Rule<Boolean> ADVANCE_TIME = flag(net.minecraft.world.level.GameRules.RULE_DAYLIGHT);
    public static final Rule<Boolean> ADVANCE_WEATHER = flag(net.minecraft.world.level.GameRules.RULE_WEATHER_CYCLE);

    private GameRules() {}

    /**
     * set unboxes its argument for the vanilla setter, so passing a null Boolean throws
     * NullPointerException.
     */
    private static Rule<Boolean> flag(net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.BooleanValue> key) {
        return new Rule<>() {
            @Override
            public Boolean get(net.minecraft.world.level.GameRules rules) { return rules.getBoolean(key); }
            @Override
            public void set(net.minecraft.world.level.GameRules rules, Boolean value, MinecraftServer server) {
                rules.getRule(key).set(value, server);
            }
        };
    }

    private static Rule<Integer> number(net.minecraft.world.level.GameRules.Key<net.minecraft.world.level.GameRules.IntegerValue> key) {
        return new Rule<>() {
            @Override
            public Integer get(net.minecraft.world.level.GameRules rules) { return rules.getInt(key); }
            @Override
            public void set(net.minecraft.world.level.GameRules rules, Integer value, MinecraftServer server) {
                rules.getRule(key).set(value, server);
            }
        };
    }

    /** Adapts the differently typed vanilla rule values to one get/set contract. */
    public interface Rule<T> {
        T get(net.minecraft.world.level.GameRules rules);
        void set(net.minecraft.world.level.GameRules rules, T value, MinecraftServer server);
    }
}
