/*
 * Describes an item kind that carries a list of selectable spells. It recognizes matching stacks,
 * finds one in a player's hands, reads and cycles the current selection, and exposes the player's
 * usable spells by index. The mastery-backed spells are derived from that index list.
 */
package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface SelectableCatalyst {
    Identifier id();

    default int priority() {
        return 0;
    }

    boolean matches(ItemStack stack);

    default boolean supportsOffhand() {
        return true;
    }

    /**
     * The main hand wins, so when both hands match, the main-hand stack is returned. The offhand
     * is checked only when supportsOffhand() is true, and EMPTY means no match.
     */
    default ItemStack findHeld(Player player) {
        ItemStack mainHand = player.getMainHandItem();
        if (matches(mainHand)) {
            return mainHand;
        }
        if (!supportsOffhand()) {
            return ItemStack.EMPTY;
        }
        ItemStack offHand = player.getOffhandItem();
        return matches(offHand) ? offHand : ItemStack.EMPTY;
    }

    SelectableSpell getSelected(ItemStack stack, Player player);

    SelectableSpell cycle(ItemStack stack, int scrollDirection, Player player);

    SelectableSpell cycle(SelectableSpell selectedSpell, int scrollDirection, Player player);

    int availableCount(Player player);

    SelectableSpell availableAt(Player player, int index);

    /**
     * Walks indices 0 to availableCount-1 and keeps only spells with a mastery, so 3 spells where
     * one has none yield 2 entries. The result is unmodifiable.
     */
    default List<MasterySpell> availableMasteries(Player player) {
        int spellCount = availableCount(player);
        List<MasterySpell> masteries = new ArrayList<>(spellCount);
        for (int index = 0; index < spellCount; index += 1) {
            MasterySpell mastery = availableAt(player, index).masterySpell();
            if (mastery != null) {
                masteries.add(mastery);
            }
        }
        return List.copyOf(masteries);
    }

    /**
     * Rebuilds the full list on every call and compares entries with equals.
     */
    default boolean supportsMastery(Player player, MasterySpell spell) {
        return availableMasteries(player).contains(spell);
    }
}
