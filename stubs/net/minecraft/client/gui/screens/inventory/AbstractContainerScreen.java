// Stand-in for the game's AbstractContainerScreen: a screen over a menu. Draws the menu's slots, labels and the
// hovered item's tooltip; a click on a slot goes to the server through the game mode.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    private static final int LABEL_COLOR = 0xFF404040;
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    @Nullable
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = slotAt(mouseX, mouseY);
        for (Slot slot : menu.slots) {
            if (slot.isActive()) {
                extractSlot(graphics, slot);
            }
        }
        graphics.text(font, title, leftPos + titleLabelX, topPos + titleLabelY, LABEL_COLOR);
        graphics.text(font, playerInventoryTitle, leftPos + inventoryLabelX, topPos + inventoryLabelY, LABEL_COLOR);
        if (!menu.getCarried().isEmpty()) {
            graphics.item(menu.getCarried(), mouseX - 8, mouseY - 8);
        } else if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(font, getTooltipFromContainerItem(hoveredSlot.getItem()), mouseX, mouseY);
        }
    }

    // The item and, above one, its count at the slot's bottom right.
    protected void extractSlot(GuiGraphicsExtractor graphics, Slot slot) {
        ItemStack stack = slot.getItem();
        if (!stack.isEmpty()) {
            graphics.item(stack, leftPos + slot.x, topPos + slot.y);
            if (stack.getCount() > 1) {
                String count = Integer.toString(stack.getCount());
                graphics.text(font, count, leftPos + slot.x + 17 - font.width(count), topPos + slot.y + 9, 0xFFFFFFFF);
            }
        }
    }

    protected List<Component> getTooltipFromContainerItem(ItemStack stack) {
        // Only the hover name; the game's screen gives the item's full tooltip lines.
        return List.of(stack.getHoverName());
    }

    // Widgets first; then buttons 0 and 1 pick up or place on the slot under the mouse, or drop the cursor
    // stack when the click is outside the image.
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (event.button() > 1) {
            return false;
        }
        Slot slot = slotAt(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos
                || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        int slotIndex = slot != null ? slot.index : outside ? -999 : -1;
        if (slotIndex != -1) {
            // Always PICKUP here; the game's screen also does shift-click quick moves,
            // double-click collecting and drag splitting, none of which this stub sends.
            minecraft.gameMode.handleContainerInput(menu.containerId, slotIndex, event.button(), ContainerInput.PICKUP, minecraft.player);
        }
        return slotIndex != -1;
    }

    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }

    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (slot.isActive() && x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }
}
