/*
 * Collects the mod's namespace and the path strings that name its technology content, and builds
 * namespaced identifiers from them. The strings hold only paths, and id adds MOD_ID to each one.
 */
package br.com.pritenix.machine;

import net.minecraft.resources.Identifier;

public final class TechnologyContentIds {
    /**
     * The namespace for every identifier that id creates.
     */
    public static final String MOD_ID = "arcane_realms";
    /**
     * Paths for the machines, storage and casing. Each is lowercase with underscores and has no
     * namespace prefix.
     */
    public static final String CRUSHER = "crusher";
    public static final String ARCANE_FURNACE = "arcane_furnace";
    public static final String ENERGY_BATTERY = "energy_battery";
    public static final String ENERGIZER = "energizer";
    public static final String CRYSTAL_GROWTH_CHAMBER = "crystal_growth_chamber";
    public static final String ARCANE_COORDINATOR = "arcane_coordinator";
    public static final String ARCANE_CONTAINER = "arcane_container";
    public static final String ARCANE_STORAGE_TERMINAL = "arcane_storage_terminal";
    public static final String UNIVERSAL_ARCANE_CONNECTOR = "universal_arcane_connector";
    public static final String MACHINE_CASING = "machine_casing";
    /**
     * Paths for the modules and the specializations.
     */
    public static final String ACCELERATION_MODULE = "acceleration_module";
    public static final String EFFICIENCY_MODULE = "efficiency_module";
    public static final String MINERAL_BENEFICIATION_SPECIALIZATION = "mineral_beneficiation_specialization";
    public static final String ARCANE_BLAST_FURNACE_SPECIALIZATION = "arcane_blast_furnace_specialization";
    public static final String ARCANE_CULINARY_CHAMBER_SPECIALIZATION = "arcane_culinary_chamber_specialization";
    public static final String AMBIENT_ABSORPTION_SPECIALIZATION = "ambient_absorption_specialization";
    public static final String CORE_SYNTHESIS_SPECIALIZATION = "core_synthesis_specialization";
    public static final String IRON_DUST = "iron_dust";
    public static final String GOLD_DUST = "gold_dust";
    public static final String COPPER_DUST = "copper_dust";
    /**
     * These four paths share the mana_drill prefix of the drill item's own path.
     */
    public static final String MANA_DRILL = "mana_drill";
    public static final String MANA_DRILL_ROTOR = "mana_drill_rotor";
    public static final String MANA_DRILL_ROTOR_DEPLOYED = "mana_drill_rotor_deployed";
    public static final String MANA_DRILL_CATACLYSM_READY_AT = "mana_drill_cataclysm_ready_at";
    /**
     * Paths for the crushing, energizing and crystal-growing processes, followed by the path for
     * the technology tab.
     */
    public static final String CRUSHING = "crushing";
    public static final String ENERGIZING = "energizing";
    public static final String CRYSTAL_GROWING = "crystal_growing";
    public static final String TECHNOLOGY_TAB = "technology";

    private TechnologyContentIds() {}

    /**
     * Combines MOD_ID with the given path, so id(CRUSHER) yields arcane_realms:crusher.
     */
    public static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }
}
