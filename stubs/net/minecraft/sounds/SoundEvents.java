// Stand-in for the game's SoundEvents: the vanilla sounds this mod plays (recorded by the stand-in level, never heard).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = event("amethyst_block_chime");
    public static final SoundEvent AMETHYST_BLOCK_HIT = event("amethyst_block_hit");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = event("amethyst_cluster_break");
    public static final SoundEvent BEACON_ACTIVATE = event("beacon_activate");
    public static final SoundEvent BEACON_DEACTIVATE = event("beacon_deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = event("beacon_power_select");
    public static final SoundEvent BLAZE_SHOOT = event("blaze_shoot");
    public static final SoundEvent CHORUS_FRUIT_TELEPORT = event("chorus_fruit_teleport");
    public static final SoundEvent COPPER_BULB_TURN_ON = event("copper_bulb_turn_on");
    public static final SoundEvent END_PORTAL_SPAWN = event("end_portal_spawn");
    public static final SoundEvent ENDER_DRAGON_GROWL = event("ender_dragon_growl");
    public static final SoundEvent EVOKER_CAST_SPELL = event("evoker_cast_spell");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = event("evoker_prepare_attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = event("evoker_prepare_summon");
    public static final SoundEvent FIREWORK_ROCKET_LAUNCH = event("firework_rocket_launch");
    public static final SoundEvent GENERIC_EXPLODE = event("generic_explode");
    public static final SoundEvent GRINDSTONE_USE = event("grindstone_use");
    public static final SoundEvent GLASS_BREAK = event("glass_break");
    public static final SoundEvent IRON_GOLEM_ATTACK = event("iron_golem_attack");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = event("player_attack_sweep");
    public static final SoundEvent PLAYER_SPLASH = event("player_splash");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = event("respawn_anchor_charge");
    public static final SoundEvent RESPAWN_ANCHOR_DEPLETE = event("respawn_anchor_deplete");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = event("respawn_anchor_set_spawn");
    public static final SoundEvent SNOW_GOLEM_SHOOT = event("snow_golem_shoot");
    public static final SoundEvent SPLASH_POTION_BREAK = event("splash_potion_break");
    public static final SoundEvent STONE_BREAK = event("stone_break");
    /**
     * Wrapped with Holder.direct here, whereas the game's TRIDENT_THROW is a reference into the
     * sound event registry.
     */
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(event("trident_throw"));
    public static final SoundEvent WITCH_CELEBRATE = event("witch_celebrate");
    public static final SoundEvent WITCH_THROW = event("witch_throw");

    private SoundEvents() {
    }

    /**
     * Builds the event without registering it, unlike the game's SoundEvents, which registers each
     * sound in the sound event registry.
     */
    private static SoundEvent event(String name) {
        return new SoundEvent(Identifier.fromNamespaceAndPath("minecraft", name));
    }
}
