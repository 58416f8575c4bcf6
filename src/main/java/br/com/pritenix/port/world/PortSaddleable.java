/*
 * Mixes saddle handling into a Mob, keeping the saddle in the BODY equipment slot. equipSaddle
 * stores a single copy there and marks it as a guaranteed drop. Shearing a saddled mob that
 * nothing rides empties the slot and returns the saddle as the drop. Implementers must be Mob
 * subclasses, because every default goes through self's cast.
 */
package br.com.pritenix.port.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Saddleable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.neoforged.neoforge.common.IShearable;

import org.jetbrains.annotations.Nullable;

/** Saddle kept in the body slot, removable by shearing. */
public interface PortSaddleable extends Saddleable, IShearable {
    /**
     * Throws ClassCastException if the implementer is not a Mob.
     */
    private Mob self() {
        return (Mob) this;
    }

    default boolean isSaddleable() {
        Mob mob = self();
        return mob.isAlive() && mob.canUseSlot(EquipmentSlot.BODY);
    }

    default void equipSaddle(ItemStack stack, @Nullable SoundSource source) {
        Mob mob = self();
        // copyWithCount(1) stores one item and leaves the caller's stack unchanged; reducing that
        // stack is up to the caller.
        mob.setItemSlot(EquipmentSlot.BODY, stack.copyWithCount(1));
        mob.setGuaranteedDrop(EquipmentSlot.BODY);
        // A null source equips silently.
        if (source != null) mob.level().playSound(null, mob, SoundEvents.HORSE_SADDLE, source, 0.5F, 1.0F);
    }

    default boolean isSaddled() {
        // Only a saddle counts, so other body-slot items are not sheared off here.
        return self().getItemBySlot(EquipmentSlot.BODY).is(Items.SADDLE);
    }

    /**
     * Refuses while anything rides the mob, whichever player asks.
     */
    default boolean canShearEquipment(Player player) {
        return !self().isVehicle();
    }

    @Override
    default boolean isShearable(@Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        // Shearing without a player is always refused.
        return isSaddled() && player != null && canShearEquipment(player);
    }

    @Override
    default List<ItemStack> onSheared(
            @Nullable Player player, ItemStack item, Level level, BlockPos pos) {
        Mob mob = self();
        // The copy is taken before the slot is cleared, so the returned drop survives the clear.
        ItemStack saddle = mob.getItemBySlot(EquipmentSlot.BODY).copy();
        mob.setItemSlot(EquipmentSlot.BODY, ItemStack.EMPTY);
        mob.level()
                .playSound(
                        null,
                        mob,
                        SoundEvents.SHEEP_SHEAR,
                        SoundSource.NEUTRAL,
                        1.0F,
                        1.0F);
        mob.gameEvent(GameEvent.SHEAR, player);
        // An empty slot yields an empty drop list.
        return saddle.isEmpty() ? List.of() : List.of(saddle);
    }
}
