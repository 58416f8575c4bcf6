/*
 * Lists the ways a boss ritual attempt can end, each constant carrying the translation key for its
 * message.
 */
package br.com.pritenix.ritual;

public enum BossRitualFailure {
    NONE(""),
    BUSY("message.arcane_realms.ritual.busy"),
    DEFINITION_UNAVAILABLE("message.arcane_realms.ritual.definition_unavailable"),
    INVALID_DEFINITION("message.arcane_realms.ritual.invalid_definition"),
    AREA_UNLOADED("message.arcane_realms.ritual.area_unloaded"),
    MISSING_REAGENTS("message.arcane_realms.ritual.missing_reagents"),
    REAGENT_LOST("message.arcane_realms.ritual.reagent_lost"),
    ALTAR_REMOVED("message.arcane_realms.ritual.altar_removed"),
    SPAWN_OBSTRUCTED("message.arcane_realms.ritual.spawn_obstructed"),
    DUPLICATE_BOSS("message.arcane_realms.ritual.duplicate_boss"),
    SPAWN_FAILED("message.arcane_realms.ritual.spawn_failed");

    /**
     * Set once per constant in its declaration and returned unchanged by translationKey().
     */
    private final String translationKey;

    BossRitualFailure(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }
}
