/*
 * Lists the spells the Codeblade can select, each pairing a translation key with its mastery
 * spell.
 */
package br.com.pritenix.magic;

import br.com.pritenix.skill.MasterySpell;

/**
 * Magias selecionaveis da Codeblade.
 */
public enum CodebladeSpell implements SelectableSpell {
	LIGHT_BEAM("spell.arcane_realms.light_beam", MasterySpell.LIGHT_BEAM);

	/**
	 * Cached once because values() builds a new array on each call.
	 */
	private static final CodebladeSpell[] VALUES = CodebladeSpell.values();
	private final String translationKey;
	private final MasterySpell masterySpell;

	CodebladeSpell(final String translationKey, final MasterySpell masterySpell) {
		this.translationKey = translationKey;
		this.masterySpell = masterySpell;
	}

	@Override
	public String translationKey() {
		return translationKey;
	}

	@Override
	public int index() {
		return ordinal();
	}

	@Override
	public MasterySpell masterySpell() {
		return masterySpell;
	}

	public static int count() {
		return VALUES.length;
	}

	public static CodebladeSpell fromIndex(final int index) {
		// floorMod wraps any index, negative ones included, into range; with a single constant
		// every index, such as -1 or 5, gives LIGHT_BEAM.
		return VALUES[Math.floorMod(index, VALUES.length)];
	}
}
