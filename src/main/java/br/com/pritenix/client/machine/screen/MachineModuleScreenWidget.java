/*
 * Static helpers for the module page of machine screens: draw lays out the generic and
 * specialization sections, drawCompatibilityOverlay marks conflicts while a module item is on the
 * cursor, and noteIncompatiblePlacement records a message when a click with such an item lands on
 * its target slot while a conflict exists. EnergyBatteryScreen calls noteIncompatiblePlacement
 * from its click handler and drawCompatibilityOverlay after the slots each frame. The two share
 * REJECTIONS, which maps each menu to a timed message. Because it is a WeakHashMap, an entry does
 * not keep its menu alive, and the overlay removes it once its deadline passes.
 */
package br.com.pritenix.client.machine.screen;

import br.com.pritenix.machine.menu.MachineModuleSlot;
import br.com.pritenix.machine.module.MachineModuleCategory;
import br.com.pritenix.machine.module.MachineModuleInventoryRules;
import br.com.pritenix.machine.module.MachineModuleItem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

@SuppressWarnings("null")
public final class MachineModuleScreenWidget {
    private static final int SLOT = 0xFF242936;
    private static final int SLOT_EDGE = 0xFF5B6276;
    private static final int DIVIDER = 0xFF44495B;
    private static final int TEXT = 0xFFF2F2F2;
    private static final int MUTED = 0xFFABB1C0;
    private static final int CONFLICT_OVERLAY = 0x66D9273E;
    private static final int CONFLICT_EDGE = 0xFFFF4058;
    private static final int CONFLICT_TEXT = 0xFFFFB8C0;
    /**
     * Half-widths of the header rules; a rule spans 2 * half + 1 pixels, so 79 for the generic
     * header and 77 for the specialization one.
     */
    private static final int GENERIC_RULE_HALF_WIDTH = 39;
    private static final int SPECIALIZATION_RULE_HALF_WIDTH = 38;
    /**
     * How long a rejection message stays visible after noteIncompatiblePlacement records it.
     */
    private static final long REJECTION_DURATION_MILLIS = 2400L;
    /**
     * Holds at most one message per menu; a newer rejection replaces the older one and restarts
     * its timer.
     */
    private static final Map<AbstractContainerMenu, RejectionFeedback> REJECTIONS =
            new WeakHashMap<>();

    private MachineModuleScreenWidget() {
    }

    /**
     * Draws static frames and text only, while the slots and items come from the menu. The section
     * centres sit at left + 101 and left + 185, on either side of the divider at left + 143.
     */
    public static void draw(GuiGraphicsExtractor graphics, Font font, int left,
                            int top, int width, int accent) {
        int genericCenterX = left + 101;
        int specializationCenterX = left + 185;

        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.machine_modules.title"),
                left + width / 2, top + 29, accent);

        // Separa as seções genérica e de especialização.
        graphics.fill(left + 143, top + 42, left + 143 + 1, top + 101, DIVIDER);

        drawSectionHeader(graphics, font,
                Component.translatable("screen.arcane_realms.machine_modules.generic"),
                genericCenterX, top + 44, GENERIC_RULE_HALF_WIDTH, accent);
        drawSectionHeader(graphics, font,
                Component.translatable("screen.arcane_realms.machine_modules.specialization"),
                specializationCenterX, top + 44, SPECIALIZATION_RULE_HALF_WIDTH, accent);

        // Each frame starts one pixel up and to the left of its point, so the 18-pixel frame
        // encloses the 16-pixel area at that point, the same geometry that insideSlot and
        // drawConflictMark use.
        drawSlotFrame(graphics, left + 80 - 1, top + 61 - 1, accent);
        drawSlotFrame(graphics, left + 106 - 1, top + 61 - 1, accent);
        drawSlotFrame(graphics, left + 177 - 1, top + 61 - 1, accent);

        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.machine_modules.generic_hint"),
                genericCenterX, top + 87, MUTED);
        graphics.centeredText(font,
                Component.translatable("screen.arcane_realms.machine_modules.specialization_hint"),
                specializationCenterX, top + 87, MUTED);
    }

    /**
     * Works in two passes: the first only asks whether any active slot the candidate supports
     * holds a conflicting module, and marks are drawn only if it does, so the target slot is not
     * highlighted when placement would be fine.
     */
    public static void drawCompatibilityOverlay(GuiGraphicsExtractor graphics,
                                                Font font,
                                                AbstractContainerMenu menu,
                                                int left, int top, int width) {
        ItemStack carried = menu.getCarried();
        if (carried.getItem() instanceof MachineModuleItem candidate) {
            boolean hasConflict = false;
            for (Slot rawSlot : menu.slots) {
                if (rawSlot instanceof MachineModuleSlot moduleSlot
                        && moduleSlot.isActive()
                        && candidate.supports(moduleSlot.machineTarget())
                        && conflictsWith(candidate, moduleSlot.getItem())) {
                    hasConflict = true;
                    break;
                }
            }
            if (hasConflict) {
                // Marca o slot de destino e os módulos instalados incompatíveis.
                for (Slot rawSlot : menu.slots) {
                    // Marks both the slots the candidate would go into, chosen by category, and
                    // the installed modules that conflict with it.
                    if (rawSlot instanceof MachineModuleSlot moduleSlot
                            && moduleSlot.isActive()
                            && candidate.supports(moduleSlot.machineTarget())
                            && (isTargetSlot(candidate, moduleSlot)
                            || conflictsWith(candidate, moduleSlot.getItem()))) {
                        drawConflictMark(graphics, font,
                                left + moduleSlot.x - 1, top + moduleSlot.y - 1);
                    }
                }
            }
        }
        // This runs whatever is carried, so a message stays visible after the cursor item is
        // placed or dropped; it is cleared lazily here once Util.getMillis reaches its deadline.
        RejectionFeedback feedback = REJECTIONS.get(menu);
        if (feedback == null) return;
        if (Util.getMillis() >= feedback.expiresAt()) {
            REJECTIONS.remove(menu);
            return;
        }
        graphics.centeredText(font, feedback.message(), left + width / 2,
                top + 106, CONFLICT_TEXT);
    }

    /**
     * Records a message only when the click hits an active target slot of the candidate's category
     * that the candidate supports and some supported slot holds a conflicting module. The first
     * such slot under the cursor decides, and nothing is recorded if there is no conflict.
     */
    public static void noteIncompatiblePlacement(AbstractContainerMenu menu,
                                                 double mouseX, double mouseY,
                                                 int left, int top) {
        ItemStack carried = menu.getCarried();
        if (!(carried.getItem() instanceof MachineModuleItem candidate)) return;
        for (Slot rawSlot : menu.slots) {
            if (rawSlot instanceof MachineModuleSlot moduleSlot
                    && moduleSlot.isActive()
                    && candidate.supports(moduleSlot.machineTarget())
                    && isTargetSlot(candidate, moduleSlot)
                    && insideSlot(moduleSlot, mouseX, mouseY, left, top)) {
                ItemStack conflict = findConflict(menu, candidate);
                if (conflict.isEmpty()) return;
                // A conflicting specialization gets a general removal hint; any other conflict
                // names the installed item.
                Component message = conflict.getItem() instanceof MachineModuleItem installed
                        && installed.category() == MachineModuleCategory.SPECIALIZATION
                        ? Component.translatable("screen.arcane_realms.machine_modules.remove_specialization")
                        : Component.translatable("screen.arcane_realms.machine_modules.remove_incompatible",
                        conflict.getHoverName());
                REJECTIONS.put(menu, new RejectionFeedback(message,
                        Util.getMillis() + REJECTION_DURATION_MILLIS));
                return;
            }
        }
    }

    private static void drawSectionHeader(GuiGraphicsExtractor graphics, Font font,
                                          Component label, int centerX, int y,
                                          int ruleHalfWidth, int accent) {
        graphics.centeredText(font, label, centerX, y, TEXT);
        int ruleY = y + 12;
        graphics.fill(centerX - ruleHalfWidth, ruleY,
                centerX + ruleHalfWidth + 1, ruleY + 1, DIVIDER);
        // A 17-pixel accent segment, from centerX - 8 to centerX + 8 inclusive, is drawn over the
        // middle of the rule.
        graphics.fill(centerX - 8, ruleY, centerX + 9, ruleY + 1, accent);
    }

    private static void drawSlotFrame(GuiGraphicsExtractor graphics, int x, int y, int accent) {
        graphics.fill(x, y, x + 18, y + 18, SLOT_EDGE);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, SLOT);
        graphics.outline(x, y, 18, 18, accent);
    }

    /**
     * Returns the first conflicting stack in slot order, or ItemStack.EMPTY when there is none,
     * which the caller tests with isEmpty.
     */
    private static ItemStack findConflict(AbstractContainerMenu menu,
                                          MachineModuleItem candidate) {
        for (Slot rawSlot : menu.slots) {
            if (rawSlot instanceof MachineModuleSlot moduleSlot
                    && moduleSlot.isActive()
                    && candidate.supports(moduleSlot.machineTarget())
                    && conflictsWith(candidate, moduleSlot.getItem()))
                return moduleSlot.getItem();
        }
        return ItemStack.EMPTY;
    }

    /**
     * An empty slot or a non-module item never conflicts; otherwise the verdict comes from
     * MachineModuleInventoryRules.areCompatible on the two types.
     */
    private static boolean conflictsWith(MachineModuleItem candidate,
                                         ItemStack installedStack) {
        return installedStack.getItem() instanceof MachineModuleItem installed
                && !MachineModuleInventoryRules.areCompatible(candidate.type(), installed.type());
    }

    /**
     * Any category other than GENERIC is treated as targeting a specialization slot.
     */
    private static boolean isTargetSlot(MachineModuleItem candidate,
                                        MachineModuleSlot slot) {
        return candidate.category() == MachineModuleCategory.GENERIC
                ? slot.isGenericSlot()
                : slot.isSpecializationSlot();
    }

    /**
     * Uses the same half-open 18-pixel box as drawConflictMark, so a click counts exactly where
     * the mark would be drawn.
     */
    private static boolean insideSlot(MachineModuleSlot slot, double mouseX,
                                      double mouseY, int left, int top) {
        int x = left + slot.x - 1;
        int y = top + slot.y - 1;
        return mouseX >= x && mouseX < x + 18 && mouseY >= y && mouseY < y + 18;
    }

    private static void drawConflictMark(GuiGraphicsExtractor graphics, Font font,
                                         int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, CONFLICT_OVERLAY);
        graphics.outline(x, y, 18, 18, CONFLICT_EDGE);
        graphics.centeredText(font, Component.literal("X"), x + 9, y + 5, CONFLICT_TEXT);
    }

    /**
     * expiresAt is an absolute Util.getMillis timestamp, not a duration.
     */
    private record RejectionFeedback(Component message, long expiresAt) {
    }
}
