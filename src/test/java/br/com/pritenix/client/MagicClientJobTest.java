/*
 * Exercises the client side of the magic systems against a live server world. It covers the HUD
 * lines for mana, the ridden glider's spell, cooldown and flight states, and then the equipped
 * catalyst spell; the mastery key's message or screen; hand, arm and focus poses during casts; and
 * how far and how long boreal crescent trail segments are drawn. Drawn texts are compared as
 * translation keys with their arguments in brackets.
 */
package br.com.pritenix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import br.com.pritenix.TestWorld;
import br.com.pritenix.api.spell.EquippedSpellKey;
import br.com.pritenix.entity.AmethystWarriorEntity;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.BorealCrescentTrailService;
import br.com.pritenix.magic.GliderSpell;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeItems;
import br.com.pritenix.network.EquippedSpellActionPayload;
import br.com.pritenix.skill.MasterySpell;
import br.com.pritenix.skill.SkillProgressManager;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;
import standin.StandInClient;

class MagicClientJobTest {
    private final TestWorld world = new TestWorld();
    private final Minecraft client = StandInClient.connect(world.player);

    @Test
    void theHudShowsManaTheRiddenGlidersSpellCooldownAndStatesThenTheEquippedSpellAndItsCooldown() {
        // A warrior with no AI stays at z = 7.5, giving lock-on a target that does not move.
        AmethystWarriorEntity target = world.spawnStill(NeoForgeEntities.AMETHYST_WARRIOR.get(), 0.5D, 64.0D, 7.5D);
        world.player.setXRot(60.0F);
        world.useInAir(new ItemStack(NeoForgeItems.ARCANE_GLIDER.get()));
        world.player.setXRot(0.0F);
        ArcaneGliderEntity glider = world.level.getEntitiesOfClass(ArcaneGliderEntity.class, new AABB(-8, 60, -8, 8, 70, 8)).get(0);
        world.tick(3);
        world.player.interactOn(glider, InteractionHand.MAIN_HAND);
        // Cast, free flight and lock-on are triggered straight on the glider, so the next tick's
        // HUD shows all three states together.
        glider.requestCast(world.player);
        glider.toggleFreeFlight(world.player);
        glider.toggleLockOn(world.player);
        world.tick(1);
        ManaState mana = ManaManager.get(world.player);
        // The state line joins free flight and the locked target with a bullet, and the cooldown
        // is shown in seconds, that is ticks divided by 20.
        assertTrue(hud().containsAll(List.of(
                "hud.arcane_realms.mana[" + ManaState.format(mana.mana()) + ", " + ManaState.format(mana.maxMana()) + "]",
                "spell.arcane_realms.slipstream_blade",
                "hud.arcane_realms.glider.cooldown[" + ManaState.format(glider.getCooldownTicks() / 20.0D) + "]",
                "hud.arcane_realms.glider.free_flight • hud.arcane_realms.glider.locked_target["
                        + target.getDisplayName().getString() + "]")), hud().toString());

        // On foot, with no catalyst in hand, the bar of carried catalysts: the client selects the codeblade's spell.
        world.player.stopRiding();
        // Hotbar slots 7 and 8 carry the two catalysts, which makes them candidates for the
        // selection bar.
        world.player.getInventory().setItem(7, new ItemStack(NeoForgeItems.CRYSTAL_BRACELET.get()));
        world.player.getInventory().setItem(8, new ItemStack(NeoForgeItems.CODEBLADE.get()));
        world.tick(1);
        // A step of +1 sent against EquippedSpellKey.NONE selects the codeblade's light beam; the
        // test then expects a running cooldown and that spell on the HUD.
        ClientPacketDistributor.sendToServer(new EquippedSpellActionPayload(1, EquippedSpellKey.NONE));
        world.tick(1);
        // Remaining cooldown in ticks, which the HUD line must show as cooldown / 20 seconds,
        // computed the same way as here.
        long cooldown = ManaManager.cooldownUntil(world.player) - world.level.getGameTime();
        assertTrue(cooldown > 0L);
        assertTrue(hud().containsAll(List.of("spell.arcane_realms.light_beam",
                "hud.arcane_realms.spell_cooldown[" + ManaState.format(cooldown / 20.0D) + "]")), hud().toString());
        // A request made from a stale view of the selection changes nothing.
        ClientPacketDistributor.sendToServer(new EquippedSpellActionPayload(-1, EquippedSpellKey.NONE));
        world.tick(1);
        assertTrue(hud().contains("spell.arcane_realms.light_beam"));
    }

    @Test
    void theMasteryKeyAsksForACatalystThenOpensTheHeldCatalystsMasteriesAndTheGliders() {
        world.player.receivedMessages.clear();
        pressMasteryKey();
        // With nothing held, the key opens no screen and only sends the catalyst message.
        assertNull(client.screen);
        assertEquals(List.of(Component.translatable("message.arcane_realms.mastery.requires_catalyst")),
                client.player.receivedMessages);

        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.ARCANE_WAND.get()));
        // 80 experience passes level 5, which needs 3*5*5 = 75, but not level 6, which needs 3*6*6
        // = 108, hence "level[5, 10]" and "experience[80, 108]".
        SkillProgressManager.addExperience(world.player, MasterySpell.FIREBALL, 80);
        pressMasteryKey();
        assertInstanceOf(SpellMasteryScreen.class, client.screen);
        List<String> texts = screen();
        // Only the first six lines are compared: the wand's name, then fireball and aqua whip with
        // their levels.
        assertEquals(List.of("item.arcane_realms.arcane_wand", "spell.arcane_realms.fireball",
                "screen.arcane_realms.mastery.level[5, 10]", "screen.arcane_realms.mastery.experience[80, 108]",
                "spell.arcane_realms.aqua_whip", "screen.arcane_realms.mastery.level[0, 10]"), texts.subList(0, 6));

        // The screen is closed first so that the next press opens a new one.
        client.setScreen(null);
        world.player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(NeoForgeItems.ARCANE_GLIDER.get()));
        pressMasteryKey();
        // The glider in the off hand leads the screen even though the wand stays in the main hand.
        assertEquals(List.of("item.arcane_realms.arcane_glider", "spell.arcane_realms.slipstream_blade"),
                screen().subList(0, 2));
    }

    @Test
    void castsThroughTheUseKeyPoseTheDrawnHandsArmAndFocusUntilTheirAnimationsEnd() {
        // The glider held as a focus is drawn on the arm, and the arm and the focus follow the cast.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.ARCANE_GLIDER.get()));
        world.tick(1);
        List<SubmitNodeCollector.Quad> focusAtRest = StandInClient.renderPlayer(client.player);
        // The player render differs from the item drawn alone, so the focus is drawn on the arm.
        assertNotEquals(StandInClient.renderItem(client.player.getMainHandItem(), ItemDisplayContext.NONE), focusAtRest);
        press(client.options.keyUse);
        assertNotEquals(focusAtRest, StandInClient.renderPlayer(client.player));
        // A negative xRot swings the right arm forward and up.
        assertTrue(StandInClient.PLAYER_MODEL.rightArm.xRot < 0.0F);
        world.tick(GliderSpell.SLIPSTREAM_BLADE.durationTicks());
        // Once the spell's duration has passed, the render equals the rest pose exactly.
        assertEquals(focusAtRest, StandInClient.renderPlayer(client.player));

        // The codeblade's cast moves the first-person hand and raises the third-person arm, then both are back. The
        // blade's first quad is its pommel: the pieces above it float with the clock.
        world.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(NeoForgeItems.CODEBLADE.get()));
        world.tick(1);
        SubmitNodeCollector.Quad handAtRest = StandInClient.renderHands().get(0);
        SubmitNodeCollector.Quad armAtRest = StandInClient.renderPlayer(client.player).get(0);
        press(client.options.keyUse);
        // Five ticks in, the codeblade animation is still running; 18 more ticks end it, and the
        // arm's xRot returns to exactly 0.
        world.tick(5);
        assertNotEquals(handAtRest, StandInClient.renderHands().get(0));
        assertNotEquals(armAtRest, StandInClient.renderPlayer(client.player).get(0));
        // Below -1 radians, a larger swing than the glider check above requires.
        assertTrue(StandInClient.PLAYER_MODEL.rightArm.xRot < -1.0F);
        world.tick(18);
        assertEquals(handAtRest, StandInClient.renderHands().get(0));
        assertEquals(armAtRest, StandInClient.renderPlayer(client.player).get(0));
        assertEquals(0.0F, StandInClient.PLAYER_MODEL.rightArm.xRot);
    }

    @Test
    void borealCrescentTrailSegmentsAreDrawnWithinRangeAndExpire() {
        BorealCrescentTrailService.addSegment(world.level, world.player, UUID.randomUUID(),
                new Vec3(0.5D, 65.0D, 3.0D), new Vec3(0.5D, 65.0D, 4.5D));
        // The camera stands about 2.5 blocks behind the segment, well within draw range.
        Vec3 camera = new Vec3(0.5D, 65.6D, 0.5D);
        // The ground patch and two ribs of two crossed quads each.
        assertEquals(5, StandInClient.renderLevel(camera).size());
        // 60 blocks further along z the segment is beyond draw range, so nothing is submitted.
        assertTrue(StandInClient.renderLevel(camera.add(0.0D, 0.0D, 60.0D)).isEmpty());
        // After 40 ticks the segment has expired and is no longer drawn.
        world.tick(40);
        assertTrue(StandInClient.renderLevel(camera).isEmpty());
    }

    private void pressMasteryKey() {
        press(StandInClient.key("key.arcane_realms.open_mastery"));
    }

    /**
     * Holds the key for exactly one tick, then releases it so that later ticks in the test do not
     * see it still pressed.
     */
    private void press(KeyMapping key) {
        key.setDown(true);
        world.tick(1);
        key.setDown(false);
    }

    private static List<String> hud() {
        // Redraws the HUD on every call, so each assertion and its failure message see the current
        // state.
        return StandInClient.drawHud().texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }

    private static List<String> screen() {
        // Texts of the open screen in draw order, which the subList comparisons rely on.
        return StandInClient.draw(0, 0).texts.stream().map(GuiGraphicsExtractor.Text::text).toList();
    }
}
