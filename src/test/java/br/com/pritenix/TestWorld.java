package br.com.pritenix;

import br.com.pritenix.machine.MachineConnectionMode;
import br.com.pritenix.machine.MachineRelativeFace;
import br.com.pritenix.machine.arcane.NeoForgeArcaneEndpoint;
import br.com.pritenix.machine.menu.ArcaneCoordinatorMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import standin.StandInHost;

/** Boots the mod on the stand-in host, as the example does, and drives it the way a player would. */
public final class TestWorld {
    /**
     * Field initialisers run in order: the server, then its overworld, then the constructor.
     */
    public final MinecraftServer server = StandInHost.startServer();
    public final ServerLevel level = server.overworld();
    public final ServerPlayer player;

    public TestWorld() {
        // The floor goes in before the player, so the player stands on stone at y 64 from the
        // start.
        floor(8);
        player = server.addPlayer("Tester", 0.5D, 64.0D, 0.5D);
    }

    /** Widens the stone floor under y = 64 to the square of the given half size around the origin. */
    public void floor(int halfSize) {
        for (int x = -halfSize; x <= halfSize; x++) {
            for (int z = -halfSize; z <= halfSize; z++) {
                // Only the known-shape flag: the states are set without neighbour updates or
                // client notices.
                level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /** Raises the player's health to 1000, so that the long fight a test watches cannot kill it. */
    public void sturdyPlayer() {
        // Max health first, since setHealth clamps to the current maximum.
        player.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1000.0D);
        player.setHealth(1000.0F);
    }

    public void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) {
            server.tickServer();
        }
    }

    /** Uses the stack in the main hand on the top face of the block below {@code pos}. */
    public InteractionResult place(ItemStack stack, BlockPos pos) {
        // Clicks the top face of the block below; placing at (0, 64, 2) clicks (0, 63, 2).
        return use(stack, pos.below(), Direction.UP);
    }

    public InteractionResult use(ItemStack stack, BlockPos pos, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        // Hits the centre of the face: the UP face of (0, 63, 0) gives (0.5, 64.0, 0.5).
        Vec3 location = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5D, face.getStepY() * 0.5D, face.getStepZ() * 0.5D);
        return player.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(location, face, pos, false));
    }

    /** Uses the block with an empty hand and returns the menu that opened, as the player would see it. */
    @SuppressWarnings("unchecked")
    public <M extends AbstractContainerMenu> M open(BlockPos pos) {
        // The hand is emptied first, so the block's own use runs instead of an item's.
        use(ItemStack.EMPTY, pos, Direction.UP);
        // If nothing opened, this is the player's inventory menu, and the caller's cast fails at
        // the call site.
        return (M) player.containerMenu;
    }

    /** Puts the stack on the cursor of the open menu and left-clicks it into the menu slot. */
    public void putInSlot(int slot, ItemStack stack) {
        player.containerMenu.setCarried(stack);
        // Button 0 with PICKUP is a left click; the cursor stack goes into the slot, or swaps with
        // it.
        player.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, player);
    }

    /** What a neighbouring generator does: offers energy to the block's face until the block takes no more. */
    public int insertEnergy(BlockPos pos, Direction face, int amount) {
        EnergyHandler handler = level.getCapability(Capabilities.Energy.BLOCK, pos, face);
        int inserted = 0;
        try (Transaction transaction = Transaction.openRoot()) {
            // offered starts at -1 so the loop runs at least once; it stops when the amount is
            // reached or a pass takes 0. A missing handler gives 0.
            for (int offered = -1; handler != null && inserted < amount && offered != 0; inserted += offered) {
                offered = handler.insert(amount - inserted, transaction);
            }
            // Without commit, closing the transaction rolls every insert back.
            transaction.commit();
        }
        return inserted;
    }

    /** What a coordinator's energy channel does: inserts energy into the block's arcane endpoint. */
    public void insertArcaneEnergy(BlockPos pos, int amount) {
        try (Transaction transaction = Transaction.openRoot()) {
            ((NeoForgeArcaneEndpoint) level.getBlockEntity(pos)).arcaneEnergy(MachineRelativeFace.BACK).insert(amount, transaction);
            transaction.commit();
        }
    }

    /** What a neighbouring hopper does: inserts the stack into the block through the face's item capability. */
    public int insertItem(BlockPos pos, Direction face, ItemStack stack) {
        var handler = level.getCapability(Capabilities.Item.BLOCK, pos, face);
        try (Transaction transaction = Transaction.openRoot()) {
            // A face with no item handler inserts 0; the transaction still commits.
            int inserted = handler == null ? 0 : handler.insert(ItemResource.of(stack), stack.getCount(), transaction);
            transaction.commit();
            return inserted;
        }
    }

    /** Picks the machine's row on the open coordinator menu and cycles its connection on the selected channel to the mode. */
    public void connect(ArcaneCoordinatorMenu menu, BlockPos machine, MachineConnectionMode mode) {
        for (int row = 0; row < ArcaneCoordinatorMenu.MACHINE_ROWS; row++) {
            // Each row holds a used flag of 1 and then x, y, z; row 2 starts at MACHINE_DATA_START
            // plus twice the stride.
            int base = ArcaneCoordinatorMenu.MACHINE_DATA_START + row * ArcaneCoordinatorMenu.MACHINE_DATA_STRIDE;
            if (menu.data(base) == 1 && machine.equals(new BlockPos(menu.data(base + 1), menu.data(base + 2), menu.data(base + 3)))) {
                menu.clickMenuButton(player, ArcaneCoordinatorMenu.MACHINE_ROW_START + row);
                // One click per ordinal, so the mode is reached only when the selected row starts
                // at the first mode.
                for (int click = 0; click < mode.ordinal(); click++) {
                    menu.clickMenuButton(player, ArcaneCoordinatorMenu.CYCLE_CONNECTION);
                }
                return;
            }
        }
        throw new AssertionError("the coordinator does not list " + machine);
    }

    /** Uses the stack in the main hand in the air, as a right click does. */
    public InteractionResult useInAir(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItem(InteractionHand.MAIN_HAND);
    }

    /** Spawns a new entity of the type standing at the position. */
    public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        // Sets position and rotation together before the entity joins the level.
        entity.snapTo(x, y, z, 0.0F, 0.0F);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Spawns a mob with its AI off, as a summon with NoAI does: a target that stays where it was put. */
    public <T extends Mob> T spawnStill(EntityType<T> type, double x, double y, double z) {
        T mob = spawn(type, x, y, z);
        // With no AI the mob neither moves nor targets anything, so hits land where it was put.
        mob.setNoAi(true);
        return mob;
    }
}
