package br.com.pritenix.magic;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * One player's mana pool: the current mana, the maximum it refills to, and the cast cooldown that
 * all player spells share. It lives on the player as an attachment; ManaManager regenerates it and
 * sends every change to the player's client once per server tick.
 */
public final class ManaState {
    /**
     * Maximum of a new player. Every successful cast raises it by 0.1, so it only grows from here.
     */
    private static final double BASE_MAX_MANA = 100.0D;
    /**
     * Tolerance for rounding error in stored mana, so 0.3 left after subtracting tenths still
     * pays a cost of 0.3.
     */
    private static final double EPSILON = 1.0E-9D;

    /**
     * Saved form: current and maximum mana only. The cooldown is short-lived and is not saved.
     */
    public static final MapCodec<ManaState> MAP_CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.DOUBLE.optionalFieldOf("mana", BASE_MAX_MANA).forGetter(ManaState::mana),
            Codec.DOUBLE.optionalFieldOf("max_mana", BASE_MAX_MANA).forGetter(ManaState::maxMana))
            .apply(instance, ManaState::new));
    /**
     * Client copy for the HUD: current and maximum mana as raw doubles, and the game time the
     * shared cooldown ends.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ManaState> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.DOUBLE,
            ManaState::mana,
            ByteBufCodecs.DOUBLE,
            ManaState::maxMana,
            ByteBufCodecs.VAR_LONG,
            ManaState::cooldownUntil,
            ManaState::new);

    /**
     * After every method, mana stays between 0 and maxMana, and maxMana stays positive.
     */
    private double mana;
    private double maxMana;
    /**
     * Game time at which the shared cast cooldown ends; 0 means no cooldown was ever started.
     */
    private long cooldownUntil;
    /**
     * Set by every change and cleared when ManaManager sends the state to the client. A new or
     * loaded state starts dirty, so the client always receives it once.
     */
    private boolean dirty = true;

    /**
     * A full pool at the base maximum, for a player who has none yet.
     */
    public ManaState() {
        this(BASE_MAX_MANA, BASE_MAX_MANA);
    }

    /**
     * Values from saves or the network are cleaned up: a maximum that is not a positive number
     * falls back to the base, and mana is kept between 0 and the maximum.
     */
    private ManaState(double mana, double maxMana) {
        // A NaN, infinite, zero or negative maximum becomes 100.
        this.maxMana = Double.isFinite(maxMana) && maxMana > 0.0D ? maxMana : BASE_MAX_MANA;
        // Mana of 150 with a maximum of 120 loads as 120; NaN or infinite mana loads as a full
        // pool.
        this.mana = Double.isFinite(mana) ? Math.max(0.0D, Math.min(this.maxMana, mana)) : this.maxMana;
    }

    private ManaState(double mana, double maxMana, long cooldownUntil) {
        this(mana, maxMana);
        // The cooldown from the network is taken exactly as sent.
        this.cooldownUntil = cooldownUntil;
    }

    public double mana() {
        return mana;
    }

    public double maxMana() {
        return maxMana;
    }

    /**
     * Takes the whole amount or nothing. A zero cost always succeeds; a negative or NaN cost is
     * refused so it can never add mana.
     */
    public boolean tryConsume(double amount) {
        // Checked first, so a zero cost succeeds even with no mana and marks nothing dirty.
        if (amount == 0.0D) {
            return true;
        }
        // EPSILON lets 0.2999999999 stored mana pay a cost of 0.3; the max below keeps that small
        // shortfall from going negative.
        if (!(amount > 0.0D) || mana + EPSILON < amount) {
            return false;
        }
        mana = Math.max(0.0D, mana - amount);
        dirty = true;
        return true;
    }

    /**
     * Adds mana up to the maximum. Used for passive regeneration and to refund a cost when a cast
     * fails after paying; non-positive amounts do nothing.
     */
    public void regenerate(double amount) {
        if (!(amount > 0.0D) || mana >= maxMana) {
            return;
        }
        mana = Math.min(maxMana, mana + amount);
        dirty = true;
    }

    /**
     * Raises the maximum without filling the new room; regeneration fills it over time.
     * Non-positive amounts do nothing, so the maximum never shrinks.
     */
    public void increaseMaxMana(double amount) {
        // Infinite and NaN amounts are refused as well.
        if (!(amount > 0.0D) || !Double.isFinite(amount)) {
            return;
        }
        maxMana += amount;
        dirty = true;
    }

    /**
     * One decimal place with a dot, whatever the locale: 37.45 mana shows as "37.5" and 50
     * cooldown ticks, passed as 2.5 seconds, as "2.5".
     */
    public static String format(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    long cooldownUntil() {
        return cooldownUntil;
    }

    boolean isOnCooldown(long gameTime) {
        // The cooldown ends exactly at cooldownUntil: started at 100 for 50 ticks, casts are
        // blocked through 149 and allowed at 150.
        return gameTime < cooldownUntil;
    }

    /**
     * A new cooldown replaces the old one, even when it ends sooner.
     */
    void startCooldown(long gameTime, int ticks) {
        // Negative ticks count as 0, which ends a running cooldown at once.
        cooldownUntil = gameTime + Math.max(0, ticks);
        dirty = true;
    }

    /**
     * Returns whether anything changed since the last call, and clears the flag.
     */
    boolean takeDirty() {
        // Read and cleared together, so each change is reported by exactly one sync.
        boolean wasDirty = dirty;
        dirty = false;
        return wasDirty;
    }
}
