/*
 * Installs the callback that the light service uses to place or refresh a witchlight light block
 * at a position.
 */
package br.com.pritenix.neoforge.entity;

import br.com.pritenix.block.BorealWitchlightLightBlock;
import br.com.pritenix.entity.BorealWitchlightLightService;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;

import net.minecraft.world.level.block.state.BlockState;

public final class BorealWitchlightLightAdapter {
    private BorealWitchlightLightAdapter() {
    }

    public static void initialize() {
        BorealWitchlightLightService.install((level, pos, lightLevel) -> {
            BorealWitchlightLightBlock lightBlock = (BorealWitchlightLightBlock) NeoForgeBlocks.BOREAL_WITCHLIGHT_LIGHT.get();
            BlockState current = level.getBlockState(pos);
            // Only air or an existing light block is touched. Any other block makes the call a
            // no-op, and no tick is scheduled.
            if (!current.isAir() && !current.is(lightBlock)) {
                return;
            }

            BlockState refreshed = lightBlock.refreshedState(lightLevel);
            // The write is skipped when the state already matches, but the 4-tick scheduled tick
            // below is queued either way.
            if (!current.equals(refreshed)) {
                level.setBlock(pos, refreshed, 18);
            }
            level.scheduleTick(pos, lightBlock, 4);
        });
    }
}
