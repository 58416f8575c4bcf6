// Stand-in for NeoForge's ItemResource: an immutable item + components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemResource {
    private static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    // A private one-item copy that is never handed out or changed.
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    public boolean matches(ItemStack stack) {
        return isEmpty() ? stack.isEmpty() : ItemStack.isSameItemSameComponents(prototype, stack);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ItemResource resource
                && (isEmpty() ? resource.isEmpty() : resource.matches(prototype));
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : getItem().hashCode();
    }
}
