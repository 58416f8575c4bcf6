package br.com.pritenix.magic;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A catalyst item offering a fixed list of spells in cycling order; its id is the item's id. The
 * chosen spell's index is kept on the stack through SpellSelectionStorage.
 */
public record ItemSpellCatalyst(Identifier id, List<? extends SelectableSpell> spells) implements SelectableCatalyst {
    public ItemSpellCatalyst {
        // An unmodifiable copy, so the caller's list cannot later change the cycle order; null
        // entries are refused.
        spells = List.copyOf(spells);
        if (spells.isEmpty()) {
            throw new IllegalArgumentException("A catalyst offers at least one spell: " + id);
        }
    }

    @Override
    public boolean matches(ItemStack stack) {
        return !stack.isEmpty() && id.equals(BuiltInRegistries.ITEM.getKey(stack.getItem()));
    }

    /**
     * A stack with no stored choice, or one naming a spell this catalyst does not offer, falls
     * back to the first spell.
     */
    @Override
    public SelectableSpell getSelected(ItemStack stack, Player player) {
        // The first spell's index is the default for a stack with nothing stored.
        int stored = SpellSelectionStorage.selectedIndex(stack, spells.get(0).index());
        for (SelectableSpell spell : spells) {
            // Spells are matched by their index, not by their place in this list.
            if (spell.index() == stored) {
                return spell;
            }
        }
        return spells.get(0);
    }

    @Override
    public SelectableSpell cycle(ItemStack stack, int scrollDirection, Player player) {
        SelectableSpell next = cycle(getSelected(stack, player), scrollDirection, player);
        SpellSelectionStorage.setSelectedIndex(stack, next.index());
        return next;
    }

    /**
     * Steps one place, back for a negative direction and forward otherwise, wrapping at both
     * ends; a spell this catalyst does not offer resets to the first.
     */
    @Override
    public SelectableSpell cycle(SelectableSpell selectedSpell, int scrollDirection, Player player) {
        int position = spells.indexOf(selectedSpell);
        if (position < 0) {
            return spells.get(0);
        }
        // With three spells, stepping back from the first gives the third; a zero direction moves
        // forward.
        return spells.get(Math.floorMod(position + (scrollDirection < 0 ? -1 : 1), spells.size()));
    }

    @Override
    public int availableCount(Player player) {
        return spells.size();
    }

    @Override
    public SelectableSpell availableAt(Player player, int index) {
        // Any index wraps: -1 with three spells gives the third.
        return spells.get(Math.floorMod(index, spells.size()));
    }
}
