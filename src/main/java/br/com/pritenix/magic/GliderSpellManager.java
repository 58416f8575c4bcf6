/*
 * Stores the selected glider spell as an integer index data component on the item stack. Stacks
 * that are empty or not a glider read as SLIPSTREAM_BLADE and are never written.
 */
package br.com.pritenix.magic;

import br.com.pritenix.neoforge.registry.NeoForgeDataComponents;
import br.com.pritenix.neoforge.registry.NeoForgeItems;

import net.minecraft.world.item.ItemStack;

public final class GliderSpellManager {
    private GliderSpellManager() {
    }

    public static GliderSpell getSelected(ItemStack stack) {
        if (!isGlider(stack)) {
            return GliderSpell.SLIPSTREAM_BLADE;
        }
        // A stack without the component reads index 0. An out-of-range stored value wraps instead
        // of failing.
        int storedIndex = stack.getOrDefault(NeoForgeDataComponents.SELECTED_SPELL.get(), GliderSpell.SLIPSTREAM_BLADE.index());
        return GliderSpell.fromIndex(storedIndex);
    }

    public static GliderSpell cycle(ItemStack stack, int direction) {
        // Direction 0 leaves the selection unchanged, although GliderSpell.cycle would step
        // forward.
        if (!isGlider(stack) || direction == 0) {
            return getSelected(stack);
        }
        GliderSpell next = getSelected(stack).cycle(direction);
        setSelected(stack, next);
        return next;
    }

    public static void setSelected(ItemStack stack, GliderSpell spell) {
        if (!isGlider(stack) || spell == null) {
            return;
        }
        stack.set(NeoForgeDataComponents.SELECTED_SPELL.get(), spell.index());
    }

    public static boolean isGlider(ItemStack stack) {
        return !stack.isEmpty() && stack.is(NeoForgeItems.ARCANE_GLIDER.get());
    }
}
