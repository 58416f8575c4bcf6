/*
 * Groups the vanilla wolf sound events into one WolfVoice record. The value overloads give callers
 * a SoundEvent whether they hold the event itself or a Holder wrapping it.
 */
package br.com.pritenix.port.world;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

public final class PortSounds {
	private PortSounds() {}

	public static final WolfVoice WOLF = new WolfVoice(Holder.direct(SoundEvents.WOLF_AMBIENT), Holder.direct(SoundEvents.WOLF_PANT), Holder.direct(SoundEvents.WOLF_WHINE), Holder.direct(SoundEvents.WOLF_GROWL), Holder.direct(SoundEvents.WOLF_HURT), Holder.direct(SoundEvents.WOLF_DEATH), Holder.direct(SoundEvents.WOLF_STEP));

	public static SoundEvent value(SoundEvent sound) {
		return sound;
	}

	/**
	 * Unwraps the holder, while the other overload returns its argument unchanged, so call sites
	 * compile with either form.
	 */
	public static SoundEvent value(Holder<SoundEvent> sound) {
		return sound.value();
	}

	public record WolfVoice(Holder<SoundEvent> ambientSound, Holder<SoundEvent> pantSound, Holder<SoundEvent> whineSound, Holder<SoundEvent> growlSound, Holder<SoundEvent> hurtSound, Holder<SoundEvent> deathSound, Holder<SoundEvent> stepSound) {}
}
