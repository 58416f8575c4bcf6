package br.com.pritenix;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.StandInHost;

/** Boots the mod on the stand-in host, as the example does, and drives it the way a player would. */
public final class TestWorld {
    public final MinecraftServer server = StandInHost.startServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player;

    public TestWorld() {
        for (int x = -8; x <= 8; x++) {
            for (int z = -8; z <= 8; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
            }
        }
        player = server.addPlayer("Tester", 0.5D, 64.0D, 0.5D);
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    /** Uses the stack in the main hand on the top face of the block below {@code pos}. */
    public InteractionResult place(ItemStack stack, BlockPos pos) {
        return use(stack, pos.below(), Direction.UP);
    }

    public InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D);
        return player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(location, face, pos, false));
    }
}
