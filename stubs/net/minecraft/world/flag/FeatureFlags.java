// Stand-in for the game's FeatureFlags: only the default flag set ("vanilla") that menus and worlds use.
package net.minecraft.world.flag;

import java.util.Set;

public final class FeatureFlags {
    public static final FeatureFlagSet DEFAULT_FLAGS = new FeatureFlagSet(Set.of("vanilla"));

    private FeatureFlags() {
    }
}
