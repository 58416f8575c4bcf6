package br.com.pritenix.block;

import net.minecraft.world.level.block.Block;

/**
 * The wall of violet energy that closes a lair's arena. Its registry properties make it
 * unbreakable and lit; the lair removes it when the arena opens.
 */
public class VioletEnergyBarrierBlock extends Block {
    /**
     * Unbreakability and light come only from the properties passed in here.
     */
    public VioletEnergyBarrierBlock(Properties properties) {
        super(properties);
    }
}
