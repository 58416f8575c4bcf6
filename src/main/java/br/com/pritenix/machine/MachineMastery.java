package br.com.pritenix.machine;

/**
 * Progressao de dominio arcano.
 *
 * Os niveis sao acumulativos: o nivel X exige X ao quadrado vezes a base de mana.
 * Assim o primeiro nivel e facil, mas cada novo estagio exige esforco crescente.
 *
 * Os valores convertidos sao armazenados em decimo de ponto de mana.
 */
public final class MachineMastery {
	public static final int MAX_LEVEL = 10;

	private static final int MANA_TENTHS_FACTOR = 10;
	private static final int BASE_MANA_PER_LEVEL_SQUARED = 250;

	private MachineMastery() {
	}

	/** Conversao acumulada exigida para entrar em um nivel. */
	public static long requiredManaTenths(final int level) {
		final var clamped = Math.max(0, Math.min(MAX_LEVEL, level));
		// Level squared times 250 times 10, e.g. level 3 needs 250*9*10 = 22500 tenths; inputs are
		// clamped to 0..10.
		return (long) BASE_MANA_PER_LEVEL_SQUARED * clamped * (long) clamped * MANA_TENTHS_FACTOR;
	}

	/** Calcula o nivel a partir da experiencia convertida acumulada em decimo de mana. */
	public static int levelForManaTenths(final long convertedManaTenths) {
		// Negative progress counts as level 0; the loop stops at MAX_LEVEL however large the
		// value.
		long progress = Math.max(0L, convertedManaTenths);
		int level = 0;
		while (level < MAX_LEVEL && progress >= requiredManaTenths(level + 1))
			level++;
		return level;
	}

	/** Garante que valores persistidos nunca extrapolem a maior experiencia valida. */
	public static long clampManaTenths(final long convertedManaTenths) {
		// Upper bound is the level 10 requirement, 250*100*10 = 250000 tenths.
		return Math.max(0L, Math.min(convertedManaTenths, requiredManaTenths(MAX_LEVEL)));
	}
}
