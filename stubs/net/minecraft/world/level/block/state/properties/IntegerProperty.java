// Stand-in for the game's IntegerProperty: a closed integer range.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

public final class IntegerProperty extends Property<Integer> {
    private final List<Integer> values;

    /**
     * No range check here, so max below min gives an empty list; the game throws when min is
     * negative or max is not above min.
     */
    private IntegerProperty(String name, int min, int max) {
        super(name);
        List<Integer> range = new ArrayList<>();
        for (int value = min; value <= max; value++) {
            range.add(value);
        }
        this.values = List.copyOf(range);
    }

    public static IntegerProperty create(String name, int min, int max) {
        return new IntegerProperty(name, min, max);
    }

    @Override
    public List<Integer> getPossibleValues() {
        return values;
    }

    @Override
    public String getName(Integer value) {
        return value.toString();
    }
}
