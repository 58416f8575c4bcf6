// Stand-in for the game's ThrowableItemProjectile: a thrown projectile shown as an item, launched from its owner's eyes.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ItemSupplier;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class ThrowableItemProjectile extends ThrowableProjectile implements ItemSupplier {
    /**
     * This stub keeps the item in a plain field; the game keeps it in synced entity data so
     * clients can draw it.
     */
    private ItemStack item;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) {
        super(type, level);
        this.item = new ItemStack(getDefaultItem());
    }

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner,
                                      Level level, ItemStack item) {
        this(type, level);
        setPos(owner.getX(), owner.getEyePosition().y - 0.1D, owner.getZ());
        setOwner(owner);
        this.item = item.copy();
    }

    protected abstract Item getDefaultItem();

    @Override
    public ItemStack getItem() {
        return item;
    }
}
