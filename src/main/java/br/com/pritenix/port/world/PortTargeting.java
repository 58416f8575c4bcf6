/*
 * Turns a Selector that needs the server level into a plain Predicate for use in a mob's target
 * selection.
 */
package br.com.pritenix.port.world;

import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public final class PortTargeting {
	private PortTargeting() {}

	public static Predicate<LivingEntity> predicate(Mob mob, Selector selector) {
		return target -> {
			Level level = mob.level();
			// The mob's level is read on every test, so when it is not a ServerLevel the predicate
			// returns false without calling the selector.
			return level instanceof ServerLevel serverLevel && selector.test(target, serverLevel);
		};
	}

	@FunctionalInterface
	public interface Selector {
		boolean test(LivingEntity target, ServerLevel level);
	}
}
