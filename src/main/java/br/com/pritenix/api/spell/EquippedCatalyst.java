package br.com.pritenix.api.spell;

import net.minecraft.resources.Identifier;

/** A catalyst that offers spells while carried; its id is the catalyst item's id. */
public record EquippedCatalyst(Identifier id) {
}
