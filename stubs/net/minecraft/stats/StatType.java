// Stand-in for the game's StatType: a kind of statistic, counted per value (item, block, ...).
package net.minecraft.stats;

public record StatType<T>(String name) {
    public Stat<T> get(T value) {
        // A new Stat each call, not the game's one cached per value.
        return new Stat<>(this, value);
    }
}
