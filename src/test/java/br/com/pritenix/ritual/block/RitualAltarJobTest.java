/*
 * Exercises the ritual altar, where an AMETHYST_CORE binds the four nearest amethyst lamps and
 * starts a channel. The channel fills 0.1 per 20 ticks and completes at 200. It pauses while a
 * bound lamp's chunk is unloaded. Losing a bound lamp or the altar cancels it, and each outcome
 * sends a message whose text contains its translation key. Completion removes only the bound lamps
 * and spawns a guardian whose UUID is derived from the execution id. So a restart from a save
 * taken one tick before the end does not add a second guardian. The helpers place blocks, use
 * items on the altar's top face and read messages, the ACTIVE state and the guardians.
 */
package br.com.pritenix.ritual.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.entity.PrismaticGuardianEntity;
import br.com.pritenix.neoforge.registry.NeoForgeBlocks;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.ritual.block.entity.RitualAltarBlockEntity;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import org.junit.jupiter.api.Test;
import standin.StandInHost;

class RitualAltarJobTest {
    /**
     * JUnit builds a new instance for each test, so each test starts with a fresh world and no
     * altar.
     */
    private final TestWorld world = new TestWorld();
    private final BlockPos altarPos = new BlockPos(0, 64, 3);
    // The four nearest lamps in selection order (distance, then Y, X, Z), and one farther away within the radius.
    private final List<BlockPos> nearest = List.of(
            new BlockPos(2, 64, 5), new BlockPos(-3, 64, 3), new BlockPos(0, 64, 6), new BlockPos(3, 64, 3));
    /**
     * Squared distances from the altar are 8 for (2,64,5) and 9 for the other three; those tie on
     * Y and are ordered by X as −3, 0 and 3. This lamp at 34 is fifth and is never bound while
     * four nearer lamps stand.
     */
    private final BlockPos fartherLamp = new BlockPos(5, 64, 6);

    /**
     * Places the altar before the lamps and returns its block entity.
     */
    private RitualAltarBlockEntity altar(List<BlockPos> lamps) {
        world.place(new ItemStack(NeoForgeItems.RITUAL_ALTAR.get()), altarPos);
        lamps.forEach(lamp -> world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), lamp));
        return (RitualAltarBlockEntity) world.level.getBlockEntity(altarPos);
    }

    private void activate(Item item) {
        world.use(new ItemStack(item), altarPos, Direction.UP);
    }

    private String lastMessage() {
        // getLast throws if the player has received no message yet.
        return world.player.receivedMessages.getLast().getString();
    }

    private boolean altarActive() {
        return world.level.getBlockState(altarPos).getValue(RitualAltarBlock.ACTIVE);
    }

    private static List<PrismaticGuardianEntity> guardians(ServerLevel level) {
        // Scans every entity in the level rather than a box, so a guardian anywhere counts.
        return level.getAllEntities().stream()
                .filter(PrismaticGuardianEntity.class::isInstance).map(PrismaticGuardianEntity.class::cast).toList();
    }

    @Test
    void theActivatorBindsTheNearestReagentsAndStartsChannelingElseItSaysWhy() {
        RitualAltarBlockEntity altar = altar(nearest.subList(0, 3));
        // A diamond does not activate the altar: it does not channel and sends no message.
        activate(Items.DIAMOND);
        assertFalse(altar.isChanneling());
        assertTrue(world.player.receivedMessages.isEmpty());

        // With only three lamps the core is refused with missing_reagents and the altar stays
        // inactive.
        activate(NeoForgeItems.AMETHYST_CORE.get());
        assertTrue(lastMessage().contains("message.arcane_realms.ritual.missing_reagents"));
        assertFalse(altar.isChanneling());
        assertFalse(altarActive());

        world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), nearest.get(3));
        world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), fartherLamp);
        // Five lamps now stand; the channel binds the four nearest, in selection order, and leaves
        // fartherLamp out.
        activate(NeoForgeItems.AMETHYST_CORE.get());
        assertTrue(lastMessage().contains("message.arcane_realms.ritual.started"));
        assertTrue(altar.isChanneling());
        assertTrue(altarActive());
        assertEquals(nearest, altar.visualSourcePositions());
    }

    @Test
    void channelingPausesWhileAReagentIsUnloadedAndCancelsWhenOneIsRemovedOrTheAltarBreaks() {
        RitualAltarBlockEntity altar = altar(nearest);
        activate(NeoForgeItems.AMETHYST_CORE.get());
        world.tick(20);
        float progress = altar.visualProgress(0.0F);
        // 20 ticks give 0.1, so a full channel takes 200 ticks at this rate.
        assertEquals(0.1F, progress, 1.0E-6F);

        // (-3, 64, 3) lies in chunk (-1, 0).
        world.level.setChunkLoaded(new ChunkPos(-1, 0), false);
        // With a bound lamp's chunk unloaded the channel pauses and its progress stays put.
        world.tick(20);
        assertTrue(altar.isPaused());
        assertEquals(progress, altar.visualProgress(0.0F));
        world.level.setChunkLoaded(new ChunkPos(-1, 0), true);
        world.tick(20);
        assertFalse(altar.isPaused());
        // After reloading, 20 more ticks reach 0.2, so the paused ticks did not count.
        assertEquals(0.2F, altar.visualProgress(0.0F), 1.0E-6F);

        // Breaking a bound lamp cancels the channel on the next tick with reagent_lost.
        world.player.gameMode.destroyBlock(nearest.get(0));
        world.tick(1);
        assertFalse(altar.isChanneling());
        assertFalse(altarActive());
        assertTrue(lastMessage().contains("message.arcane_realms.ritual.reagent_lost"));
        // Nothing was consumed: the other bound lamps stay.
        nearest.subList(1, 4).forEach(lamp -> assertTrue(world.level.getBlockState(lamp).is(NeoForgeBlocks.AMETHYST_LAMP.get())));

        // Three bound lamps remain, and fartherLamp brings the count back to four so the core can
        // start a new channel.
        world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), fartherLamp);
        activate(NeoForgeItems.AMETHYST_CORE.get());
        assertTrue(altar.isChanneling());
        world.player.gameMode.destroyBlock(altarPos);
        // Breaking the altar sends altar_removed without waiting for a tick.
        assertTrue(lastMessage().contains("message.arcane_realms.ritual.altar_removed"));
        // Waiting the full 200 ticks shows that no guardian appears after the altar is gone.
        world.tick(200);
        assertTrue(guardians(world.level).isEmpty());
    }

    @Test
    void theEndSpawnsTheBossWithItsFixedIdAndRemovesTheReagentsEvenAcrossARestart() {
        RitualAltarBlockEntity altar = altar(nearest);
        world.place(new ItemStack(NeoForgeItems.AMETHYST_LAMP.get()), fartherLamp);
        activate(NeoForgeItems.AMETHYST_CORE.get());
        // After 199 ticks the channel is one tick short of completion, and the save is taken here.
        world.tick(199);
        StandInHost.LevelSave beforeTheEnd = StandInHost.save(world.level);
        // Reads the execution id from the saved altar data, with an empty string when the tag is
        // absent.
        String executionId = beforeTheEnd.blockEntities().get(altarPos).getStringOr("ExecutionId", "");
        // The expected boss id is the name-based UUID of the prefix plus the execution id, so one
        // execution always gives one id.
        UUID bossId = UUID.nameUUIDFromBytes(("arcane_realms:ritual_boss:" + executionId).getBytes(StandardCharsets.UTF_8));

        // The 200th tick completes the ritual.
        world.tick(1);
        List<PrismaticGuardianEntity> summoned = guardians(world.level);
        assertEquals(1, summoned.size());
        assertEquals(bossId, summoned.getFirst().getUUID());
        assertEquals(executionId, summoned.getFirst().getPersistentData().getStringOr("PriteNixRitualExecution", ""));
        nearest.forEach(lamp -> assertTrue(world.level.getBlockState(lamp).isAir()));
        // Only the bound lamps are removed; the unbound one stays.
        assertTrue(world.level.getBlockState(fartherLamp).is(NeoForgeBlocks.AMETHYST_LAMP.get()));
        assertFalse(altar.isChanneling());
        assertFalse(altarActive());
        assertTrue(lastMessage().contains("message.arcane_realms.ritual.completed"));

        // The server stopped after the boss's entity save was written but before the altar's chunk was saved again:
        // the chunk still holds the lamps and the channel's last tick.
        MinecraftServer restarted = StandInHost.restart(new StandInHost.LevelSave(beforeTheEnd.blocks(),
                beforeTheEnd.blockEntities(), StandInHost.save(world.level).entities(), beforeTheEnd.savedData()));
        // One server tick replays the channel's last tick from the older chunk data.
        restarted.tickServer();
        ServerLevel level = restarted.overworld();
        // The replay adds no guardian: only the one with the fixed id exists.
        assertEquals(List.of(bossId), guardians(level).stream().map(Entity::getUUID).toList());
        nearest.forEach(lamp -> assertTrue(level.getBlockState(lamp).isAir()));
        assertFalse(((RitualAltarBlockEntity) level.getBlockEntity(altarPos)).isChanneling());
    }
}
