/*
 * Static bridge to a pluggable store for the selected spell index on an item stack. initialize()
 * must be called with an Access before either accessor, or that accessor throws
 * IllegalStateException.
 */
package br.com.pritenix.magic;

import java.util.Objects;

import net.minecraft.world.item.ItemStack;

public final class SpellSelectionStorage {
    private static Access access;

    private SpellSelectionStorage() {
    }

    /**
     * A later call replaces the earlier Access, and null is rejected.
     */
    public static void initialize(Access storageAccess) {
        access = Objects.requireNonNull(storageAccess, "storageAccess");
    }

    public static int selectedIndex(ItemStack stack, int fallback) {
        return access().selectedIndex(stack, fallback);
    }

    public static void setSelectedIndex(ItemStack stack, int index) {
        access().setSelectedIndex(stack, index);
    }

    private static Access access() {
        if (access == null) {
            throw new IllegalStateException("Spell selection storage is not initialized");
        }
        return access;
    }

    public interface Access {
        int selectedIndex(ItemStack stack, int fallback);

        void setSelectedIndex(ItemStack stack, int index);
    }
}
