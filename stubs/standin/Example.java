// Stand-in example: boots the mod on the stand-in host, starts a server with one player joined by a client,
// places a crusher, feeds it energy and ore through its capabilities, ticks, and prints what got registered,
// what happened, what the client renders of the running crusher and what its screen shows; then generates a lair.
package standin;

import br.com.pritenix.machine.registry.TechnologyBlocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

public final class Example {
    private Example() {
    }

    public static void main(String[] args) {
        MinecraftServer server = StandInHost.startServer();
        ServerLevel level = server.overworld();
        ServerPlayer player = server.addPlayer("Example", 0.5D, 64.0D, 0.5D);
        Minecraft client = StandInClient.connect(player);
        printModEntries("blocks", BuiltInRegistries.BLOCK.keySet());
        printModEntries("items", BuiltInRegistries.ITEM.keySet());
        printModEntries("block entity types", BuiltInRegistries.BLOCK_ENTITY_TYPE.keySet());
        printModEntries("entity types", BuiltInRegistries.ENTITY_TYPE.keySet());
        printModEntries("menu types", BuiltInRegistries.MENU.keySet());
        printModEntries("recipe types", BuiltInRegistries.RECIPE_TYPE.keySet());
        System.out.println("recipes loaded: " + server.getRecipeManager().getRecipes().size());

        BlockPos pos = new BlockPos(2, 64, 0);
        level.setBlock(pos, TechnologyBlocks.CRUSHER.get().defaultBlockState(), Block.UPDATE_ALL);
        try (Transaction transaction = Transaction.openRoot()) {
            level.getCapability(Capabilities.Item.BLOCK, pos, Direction.UP)
                    .insert(ItemResource.of(new ItemStack(Items.RAW_IRON)), 1, transaction);
            transaction.commit();
        }
        for (int tick = 0; tick < 200; tick++) {
            // A generator next to it would push up to 2000 energy a tick, the crusher's insert limit.
            try (Transaction transaction = Transaction.openRoot()) {
                level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP).insert(2000, transaction);
                transaction.commit();
            }
            server.tickServer();
            if (tick == 50) {
                System.out.println("client renders the running crusher as "
                        + StandInClient.renderBlockEntity(pos).size() + " quads");
            }
        }
        System.out.println("crusher at " + pos.toShortString() + " after 200 ticks: "
                + level.getCapability(Capabilities.Energy.BLOCK, pos, Direction.UP).getAmountAsLong() + " energy left, output "
                + ((net.minecraft.world.Container) level.getBlockEntity(pos)).getItem(1));
        player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        server.tickServer();
        System.out.println("client opened " + client.screen.getClass().getSimpleName() + ", which shows: "
                + StandInClient.draw(0, 0).texts.stream().map(GuiGraphicsExtractor.Text::text).filter(text -> text.endsWith(" FE")).toList());
        // World generation: an ice witch lair on a flat stone field, which fits as a level mound.
        for (int x = 16; x < 96; x++) {
            for (int z = 16; z < 96; z++) {
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
            }
        }
        StandInWorldgen.generate(level, Identifier.fromNamespaceAndPath("arcane_realms", "ice_witch_lair"), new ChunkPos(3, 3))
                .forEach(piece -> {
                    BoundingBox box = piece.getBoundingBox();
                    System.out.println("generated " + BuiltInRegistries.STRUCTURE_PIECE.getKey(piece.getType()) + " in " + box
                            + ", holding " + level.getEntitiesOfClass(Entity.class, new AABB(box.minX(), box.minY(), box.minZ(),
                                    box.maxX() + 1, box.maxY() + 1, box.maxZ() + 1)).stream()
                                    .map(entity -> entity.getType() + " at " + entity.blockPosition().toShortString()).toList());
                });
        server.stop();
    }

    private static void printModEntries(String what, Iterable<Identifier> ids) {
        StringBuilder line = new StringBuilder();
        int count = 0;
        for (Identifier id : ids) {
            if (id.getNamespace().equals("arcane_realms")) {
                line.append(count++ == 0 ? "" : ", ").append(id.getPath());
            }
        }
        System.out.println(what + " (" + count + "): " + line);
    }
}
