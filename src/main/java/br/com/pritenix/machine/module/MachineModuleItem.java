/*
 * A module item bound to one module type and a fixed set of machines it can be installed in, with
 * its stack limit taken from the type's category. The inventory rules read type, category and
 * supports to decide placement. Its tooltip is filled only for specialization modules. That
 * tooltip lists each supported machine in enum order, adds description lines for two particular
 * types, and then names every module type this one cannot share a machine with.
 */
package br.com.pritenix.machine.module;

import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

public class MachineModuleItem extends Item {
    private final MachineModuleType type;
    private final Set<MachineModuleTarget> compatibleMachines;

    public MachineModuleItem(Item.Properties properties, MachineModuleType type, MachineModuleTarget... compatibleMachines) {
        // The limit is set on the passed properties before the superclass sees them, so generic
        // modules stack to 5 and specialization modules to 1.
        super(properties.stacksTo(type.category().maximumStackSize()));
        // A module with no supported machine could never pass canPlace, so construction fails
        // instead.
        if (compatibleMachines.length == 0) {
            throw new IllegalArgumentException("A machine module must support at least one machine");
        }
        this.type = type;
        // Set.of throws on duplicate or null elements, so each target must be listed once and be
        // non-null.
        this.compatibleMachines = Set.of(compatibleMachines);
    }

    public MachineModuleType type() {
        return type;
    }

    public MachineModuleCategory category() {
        return type.category();
    }

    public boolean supports(MachineModuleTarget target) {
        return compatibleMachines.contains(target);
    }

    @Override
    public void appendHoverText(
            ItemStack stack,
            Item.TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> adder,
            TooltipFlag tooltipFlag) {
        // Generic modules get no extra tooltip lines.
        if (category() != MachineModuleCategory.SPECIALIZATION) {
            return;
        }

        // Set.of has no fixed iteration order, so sorting by enum declaration order keeps the
        // machine lines in a stable order.
        compatibleMachines.stream()
                .sorted()
                .forEach(target -> {
                    Component machine = Component.translatable(targetTranslationKey(target))
                            .withStyle(ChatFormatting.LIGHT_PURPLE);
                    adder.accept(Component.translatable("tooltip.arcane_realms.specialization.focused_machine", machine)
                            .withStyle(ChatFormatting.GRAY));
                });
        // Ambient absorption gets a description line plus an overclock line; core synthesis below
        // gets only a description.
        if (type == MachineModuleType.AMBIENT_ABSORPTION) {
            adder.accept(Component.translatable("tooltip.arcane_realms.ambient_absorption.description")
                    .withStyle(ChatFormatting.DARK_AQUA));
            adder.accept(Component.translatable("tooltip.arcane_realms.ambient_absorption.overclock")
                    .withStyle(ChatFormatting.GRAY));
        }
        if (type == MachineModuleType.CORE_SYNTHESIS) {
            adder.accept(Component.translatable("tooltip.arcane_realms.core_synthesis.description")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        // Walks every type, including this one. isIncompatibleWith is false for the same type, so
        // a module never lists itself. For the blast furnace and culinary chamber types, this adds
        // one red line naming the acceleration module.
        for (MachineModuleType other : MachineModuleType.values()) {
            if (!MachineModuleInventoryRules.areCompatible(type, other)) {
                adder.accept(Component.translatable(
                                "tooltip.arcane_realms.specialization.incompatible_with",
                                Component.translatable(moduleTranslationKey(other)))
                        .withStyle(ChatFormatting.RED));
            }
        }
    }

    private static String targetTranslationKey(MachineModuleTarget target) {
        // The switch expression has no default, so it must cover every target, and a new target
        // constant needs a key here before the code compiles.
        return switch (target) {
            case CRUSHER -> "machine.arcane_realms.target.crusher";
            case ARCANE_FURNACE -> "machine.arcane_realms.target.arcane_furnace";
            case ENERGY_BATTERY -> "machine.arcane_realms.target.energy_battery";
            case ENERGIZER -> "machine.arcane_realms.target.energizer";
        };
    }

    private static String moduleTranslationKey(MachineModuleType type) {
        // Like the target switch, this must name every module type, so each new type needs an item
        // translation key here.
        return switch (type) {
            case ACCELERATION -> "item.arcane_realms.acceleration_module";
            case EFFICIENCY -> "item.arcane_realms.efficiency_module";
            case MINERAL_BENEFICIATION -> "item.arcane_realms.mineral_beneficiation_specialization";
            case ARCANE_BLAST_FURNACE -> "item.arcane_realms.arcane_blast_furnace_specialization";
            case ARCANE_CULINARY_CHAMBER -> "item.arcane_realms.arcane_culinary_chamber_specialization";
            case AMBIENT_ABSORPTION -> "item.arcane_realms.ambient_absorption_specialization";
            case CORE_SYNTHESIS -> "item.arcane_realms.core_synthesis_specialization";
        };
    }
}
