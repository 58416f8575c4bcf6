package br.com.pritenix.item;

import net.minecraft.world.item.Item;

/**
 * The ice bow item; its shot (IceBowProjectileEntity) comes with the projectiles.
 */
public class IceBowItem extends Item {
    /**
     * No use override, so this item has plain item behaviour.
     */
    public IceBowItem(Properties properties) {
        super(properties);
    }
}
