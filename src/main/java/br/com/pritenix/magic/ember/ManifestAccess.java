package br.com.pritenix.magic.ember;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Client-readable state of the ember sword manifestation. */
public final class ManifestAccess {
    private ManifestAccess() {
    }

    /**
     * No spell of this build manifests a sword, so no player has one out.
     */
    public static ManifestVisual visual(Player player) {
        // Always NONE: occupied is false and remaining() is 0 for any non-negative game time.
        return ManifestVisual.NONE;
    }

    public static boolean isSword(ItemStack stack) {
        // Matches any item in the swords item tag, so data packs decide which items count.
        return stack.is(ItemTags.SWORDS);
    }
}
