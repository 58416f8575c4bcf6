/*
 * Describes the Mana Drill as a selectable catalyst whose spells are the ManaDrillSkill values.
 * The selected skill is stored as an index on the item stack through SpellSelectionStorage.
 * Reading it falls back to RESONANT_EXCAVATION's index when no index is stored.
 */
package br.com.pritenix.item.manadrill;

import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableSpell;
import br.com.pritenix.magic.SpellSelectionStorage;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public enum ManaDrillCatalyst implements SelectableCatalyst {
    INSTANCE;

    @Override
    public Identifier id() {
        return TechnologyContentIds.id("mana_drill");
    }

    @Override
    public int priority() {
        return 100;
    }

    @Override
    public boolean supportsOffhand() {
        return false;
    }

    @Override
    public boolean matches(ItemStack stack) {
        // Matches by comparing the item's registry key with id(), so only the item registered
        // under that id qualifies.
        return !stack.isEmpty() && BuiltInRegistries.ITEM.getKey(stack.getItem()).equals(id());
    }

    @Override
    public SelectableSpell getSelected(ItemStack stack, Player player) {
        return ManaDrillSkill.fromSelectionIndex(SpellSelectionStorage.selectedIndex(
                stack,
                ManaDrillSkill.RESONANT_EXCAVATION.index()));
    }

    @Override
    public SelectableSpell cycle(ItemStack stack, int direction, Player player) {
        // Advances from the stack's current skill and then writes the new index back to the stack,
        // so the choice persists on the item.
        ManaDrillSkill next = (ManaDrillSkill)cycle(getSelected(stack, player), direction, player);
        SpellSelectionStorage.setSelectedIndex(stack, next.index());
        return next;
    }

    @Override
    public SelectableSpell cycle(SelectableSpell current, int direction, Player player) {
        // Any spell that is not a ManaDrillSkill resets the cycle to RESONANT_EXCAVATION.
        return current instanceof ManaDrillSkill skill
                ? skill.cycle(direction)
                : ManaDrillSkill.RESONANT_EXCAVATION;
    }

    @Override
    public int availableCount(Player player) {
        // The player argument is ignored, so every skill is always available.
        return ManaDrillSkill.count();
    }

    @Override
    public SelectableSpell availableAt(Player player, int availableIndex) {
        return ManaDrillSkill.atVisibleIndex(availableIndex);
    }
}
