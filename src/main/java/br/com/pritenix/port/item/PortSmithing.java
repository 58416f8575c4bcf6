package br.com.pritenix.port.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.flag.FeatureFlag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SmithingTemplateItem;
import net.minecraft.world.item.TooltipFlag;

/**
 * Port shim for {@link SmithingTemplateItem}s whose tooltip leaves out the first two lines the
 * template would add.
 */
public final class PortSmithing {
    private PortSmithing() {
    }

    /** A smithing template with an empty upgrade description; the given properties are not used. */
    public static SmithingTemplateItem template(
        Component appliesTo,
        Component ingredients,
        Component baseSlotDescription,
        Component additionsSlotDescription,
        List<ResourceLocation> baseSlotEmptyIcons,
        List<ResourceLocation> additionalSlotEmptyIcons,
        Item.Properties properties) {
        // No upgrade description and no feature flags.
        return new SmithingTemplateItem(
            appliesTo,
            ingredients,
            Component.empty(),
            baseSlotDescription,
            additionsSlotDescription,
            baseSlotEmptyIcons,
            additionalSlotEmptyIcons,
            new FeatureFlag[0]) {
            @Override
            public void appendHoverText(
                ItemStack stack,
                Item.TooltipContext context,
                List<Component> tooltip,
                TooltipFlag flag) {
                // Remembers where the template's lines begin, so lines already in the tooltip are
                // kept.
                int start = tooltip.size();
                super.appendHoverText(stack, context, tooltip, flag);
                // Drop the first two lines the template added.
                if (tooltip.size() >= start + 2) {
                    tooltip.remove(start);
                    tooltip.remove(start);
                }
            }
        };
    }
}
