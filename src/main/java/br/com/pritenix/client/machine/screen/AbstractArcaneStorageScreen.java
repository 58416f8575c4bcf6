package br.com.pritenix.client.machine.screen;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Screen base for arcane storage, whose slots hold far more than a stack. Storage slots show their
 * count in compact form, such as 2K, so it fits the slot; every other slot draws as usual.
 */
public abstract class AbstractArcaneStorageScreen<M extends AbstractContainerMenu> extends AbstractContainerScreen<M> {
    private static final int COUNT_COLOR = 0xFFFFFFFF;

    protected AbstractArcaneStorageScreen(M menu, Inventory inventory, Component title, int width, int height) {
        super(menu, inventory, title, width, height);
    }

    protected abstract boolean isArcaneStorageSlot(Slot slot);

    @Override
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        // An empty storage slot takes the normal path, since there is no count to shorten.
        if (!isArcaneStorageSlot(slot) || stack.isEmpty()) {
            super.extractSlot(graphics, slot);
            return;
        }
        // Only the item is drawn, without the usual count overlay, so the full count never shows
        // under the compact one. A count of 1 shows no number.
        graphics.item(stack, leftPos + slot.x, topPos + slot.y);
        if (stack.getCount() > 1) {
            // Right-aligned at the slot's lower corner, where the game puts stack counts.
            String count = CompactItemCountFormatter.format(stack.getCount());
            // 17 - width right-aligns the text one pixel past the slot's right edge, and y + 9
            // puts it on the lower half. For "2K" at width 12, the text starts 5 pixels in.
            graphics.text(font, count, leftPos + slot.x + 17 - font.width(count), topPos + slot.y + 9, COUNT_COLOR);
        }
    }
}
