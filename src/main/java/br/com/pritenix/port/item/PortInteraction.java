package br.com.pritenix.port.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Port shim for item interaction results: conversions between {@link InteractionResult},
 * {@link InteractionResultHolder} and {@link ItemInteractionResult}.
 */
public final class PortInteraction {
    private PortInteraction() {
    }

    /**
     * The equipment slot an inventory item sits in, or <code>null</code> when the item is not in
     * one of the entity's equipment slots. A selected item is in the main hand; an entity that is
     * not living has no equipment.
     */
    public static EquipmentSlot heldSlot(Entity owner, ItemStack stack, boolean selected) {
        // Selected returns the main hand without checking the stack against it.
        if (selected) {
            return EquipmentSlot.MAINHAND;
        }
        if (owner instanceof LivingEntity living) {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                // Compared by reference, so an equal but distinct stack does not match. The first
                // match in EquipmentSlot.values() order wins.
                if (slot != EquipmentSlot.MAINHAND && living.getItemBySlot(slot) == stack) {
                    return slot;
                }
            }
        }
        return null;
    }

    public static InteractionResultHolder<ItemStack> holder(ItemStack stack, InteractionResult result) {
        return new InteractionResultHolder<>(result, stack);
    }

    /** Returns the result half of an {@link InteractionResultHolder}. */
    public static InteractionResult result(InteractionResultHolder<ItemStack> holder) {
        return holder.getResult();
    }

    public static ItemInteractionResult item(InteractionResult result) {
        // Switch expressions must be exhaustive, so a new InteractionResult constant stops
        // compilation until it is mapped.
        return switch (result) {
            case SUCCESS -> ItemInteractionResult.SUCCESS;
            case CONSUME -> ItemInteractionResult.CONSUME;
            case CONSUME_PARTIAL -> ItemInteractionResult.CONSUME_PARTIAL;
            case FAIL -> ItemInteractionResult.FAIL;
            // PASS and SKIP_DEFAULT_BLOCK_INTERACTION map to each other here and in the reverse
            // method. Both directions must stay in step so round trips return the original value.
            case PASS -> ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
            case SUCCESS_NO_ITEM_USED -> ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        };
    }

    public static InteractionResult result(ItemInteractionResult result) {
        return switch (result) {
            case SUCCESS -> InteractionResult.SUCCESS;
            case CONSUME -> InteractionResult.CONSUME;
            case CONSUME_PARTIAL -> InteractionResult.CONSUME_PARTIAL;
            case FAIL -> InteractionResult.FAIL;
            case SKIP_DEFAULT_BLOCK_INTERACTION -> InteractionResult.PASS;
            // SUCCESS_NO_ITEM_USED pairs with PASS_TO_DEFAULT_BLOCK_INTERACTION, mirroring item().
            case PASS_TO_DEFAULT_BLOCK_INTERACTION -> InteractionResult.SUCCESS_NO_ITEM_USED;
        };
    }
}
