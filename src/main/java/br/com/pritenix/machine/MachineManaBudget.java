package br.com.pritenix.machine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reserva, por jogador e tick, o maximo de mana que um grupo de maquinas pode drenar.
 * A reserva e por jogador, independente do mundo/dimensao.
 */
public final class MachineManaBudget {
	/**
	 * Keyed by player only, so machines in different dimensions share one budget per tick.
	 */
	private static final Map<UUID, Budget> BUDGETS = new HashMap<>();

	private MachineManaBudget() {
	}

	/**
	 * Returns how much of the request fits in what is left of this tick's cap; zero or negative
	 * inputs grant nothing and record nothing.
	 */
	public static synchronized double claim(final UUID playerId, final long gameTime, final double requestedMana,
			final double maximumManaPerTick) {
		if (requestedMana <= 0 || maximumManaPerTick <= 0)
			return 0;
		final var current = BUDGETS.get(playerId);
		// A record from an earlier tick counts as nothing claimed, so the budget resets each new
		// game time.
		final var alreadyClaimed = current != null && current.gameTime() == gameTime ? current.claimed() : 0;
		final var allowed = Math.min(requestedMana, Math.max(0, maximumManaPerTick - alreadyClaimed));
		BUDGETS.put(playerId, new Budget(gameTime, alreadyClaimed + allowed));
		// Pruning runs only past 256 entries and drops records older than 1200 ticks.
		if (BUDGETS.size() > 256)
			BUDGETS.entrySet().removeIf(entry -> entry.getValue().gameTime() < gameTime - 1_200);
		return allowed;
	}

	private record Budget(long gameTime, double claimed) {
	}
}
