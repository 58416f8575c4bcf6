// Stand-in for the game's SpawnEggItem: using it on a block spawns its entity type on the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.context.UseOnContext;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    public EntityType<?> getType() {
        return spawnEggType();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (!(context.getLevel() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        // Spawns beside the clicked face even when a spawner is clicked; the game sets a spawner's
        // mob instead, and spawns in the clicked block itself when that block has no collision
        // shape.
        BlockPos pos = context.getClickedPos().relative(context.getClickedFace());
        Entity entity = getType() == null ? null
                : getType().create(level, null, pos, EntitySpawnReason.SPAWN_ITEM_USE, false, false);
        if (entity == null) {
            return InteractionResult.FAIL;
        }
        if (!level.addFreshEntity(entity)) {
            return InteractionResult.FAIL;
        }
        context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS_SERVER;
    }
}
