// Stand-in for the game's FeatureFlagSet: a set of named feature flags; an item is enabled when its flags are all on.
package net.minecraft.world.flag;

import java.util.Set;

public record FeatureFlagSet(Set<String> flags) {
    public boolean isSubsetOf(FeatureFlagSet other) {
        return other.flags.containsAll(flags);
    }
}
