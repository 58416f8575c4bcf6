/*
 * Client entry point for the arcane_realms mod under NeoForge. The constructor subscribes static
 * methods to the mod bus to register screens, entity and block entity renderers, payload handlers,
 * key mappings, the HUD layer and a special item renderer. It also starts the glider controls and
 * three visual managers, registers two key handlers through ArcaneClientEvents.onClientTick, and
 * puts the scroll handler on the game bus. Key presses and scrolls pick an action from whether the
 * player rides an ArcaneGliderEntity, holds a glider focus or catalyst, or carries equipped
 * spells. Each picked action is sent to the server as a payload.
 */
package br.com.pritenix.client;

import br.com.pritenix.api.spell.EquippedSpellAccess;
import br.com.pritenix.client.machine.TechnologyClientBootstrap;
import br.com.pritenix.client.manadrill.ManaDrillClientBootstrap;
import br.com.pritenix.client.manadrill.ManaDrillClientPayloadHandler;
import br.com.pritenix.client.render.ArcaneSpecialItemRenderer;
import br.com.pritenix.client.render.block.ArcaneWorkbenchBlockEntityRenderer;
import br.com.pritenix.client.render.entity.AmethystArcherRenderer;
import br.com.pritenix.client.render.entity.AmethystCrawlerRenderer;
import br.com.pritenix.client.render.entity.AmethystWarriorRenderer;
import br.com.pritenix.client.render.entity.AquaWhipRenderer;
import br.com.pritenix.client.render.entity.ArcaneCrystalProjectileRenderer;
import br.com.pritenix.client.render.entity.ArcaneFireballProjectileRenderer;
import br.com.pritenix.client.render.entity.ArcaneGliderRenderer;
import br.com.pritenix.client.render.entity.ArcanePillagerRenderer;
import br.com.pritenix.client.render.entity.BorealWitchlightGeoRenderer;
import br.com.pritenix.client.render.entity.CrystalDragonRenderer;
import br.com.pritenix.client.render.entity.EarthShakerRenderer;
import br.com.pritenix.client.render.entity.IceBowProjectileRenderer;
import br.com.pritenix.client.render.entity.LightBeamVisualRenderer;
import br.com.pritenix.client.render.entity.PrismaticEnergyBeamRenderer;
import br.com.pritenix.client.render.entity.PrismaticGolemRenderer;
import br.com.pritenix.client.render.entity.PrismaticGuardianCombatRenderer;
import br.com.pritenix.client.render.entity.RuptureFragmentRenderer;
import br.com.pritenix.client.render.entity.SlagSalamanderGeoRenderer;
import br.com.pritenix.client.render.entity.SlipstreamBladeRenderer;
import br.com.pritenix.client.render.entity.SnowWitchRenderer;
import br.com.pritenix.client.render.entity.SonicFistProjectileRenderer;
import br.com.pritenix.client.ritual.RitualAltarBlockEntityRenderer;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.machine.TechnologyContentIds;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SelectableCatalyst;
import br.com.pritenix.magic.SelectableCatalystRegistry;
import br.com.pritenix.neoforge.registry.NeoForgeBlockEntities;
import br.com.pritenix.neoforge.registry.NeoForgeEntities;
import br.com.pritenix.neoforge.registry.NeoForgeMenuTypes;
import br.com.pritenix.network.BorealCrescentTrailVisualPayload;
import br.com.pritenix.network.CodebladeCastAnimationPayload;
import br.com.pritenix.network.CycleGliderSpellPayload;
import br.com.pritenix.network.CycleHeldSpellPayload;
import br.com.pritenix.network.EquippedSpellActionPayload;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;
import br.com.pritenix.network.ManaDrillCastPayload;
import br.com.pritenix.ritual.registry.RitualBlockEntities;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

@Mod(value = "arcane_realms", dist = Dist.CLIENT)
public final class PriteNixClient {
    /**
     * Puts both key mappings under one controls category, identified by
     * TechnologyContentIds.id("arcane_realms").
     */
    private static final KeyMapping.Category ARCANE_REALMS_KEYS =
            new KeyMapping.Category(TechnologyContentIds.id("arcane_realms"));
    /**
     * Opens the spell mastery screen; defaults to K. It is registered in registerKeyMappings and
     * polled in handleMasteryKey.
     */
    private static final KeyMapping openMasteryKey = new KeyMapping(
            "key.arcane_realms.open_mastery",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_K,
            ARCANE_REALMS_KEYS
    );
    // Toggles the ridden glider's lock-on; defaults to R.
    private static final KeyMapping gliderLockKey = new KeyMapping(
            "key.arcane_realms.glider_lock_on",
            InputConstants.Type.KEYSYM,
            InputConstants.KEY_R,
            ARCANE_REALMS_KEYS
    );

    /**
     * Each addListener call resolves its event type from the referenced method's parameter. So
     * registerWorkbenchRenderer, registerRitualAltarRenderer and registerEntityRenderers all
     * receive the same renderer-registration event.
     */
    public PriteNixClient(IEventBus modEventBus) {
        // Screens, block entity renderers, the special item renderer and the client recipe cache
        // of the technology machines, registered through the mod bus's client events.
        TechnologyClientBootstrap.register(modEventBus);
        modEventBus.addListener(PriteNixClient::registerWorkbenchScreen);
        modEventBus.addListener(PriteNixClient::registerWorkbenchRenderer);
        modEventBus.addListener(PriteNixClient::registerRitualAltarRenderer);
        modEventBus.addListener(PriteNixClient::registerEntityRenderers);
        modEventBus.addListener(PriteNixClient::registerSpecialModelRenderers);
        ManaDrillClientBootstrap.register(modEventBus);
        modEventBus.addListener(PriteNixClient::registerPayloadHandlers);
        modEventBus.addListener(PriteNixClient::registerKeyMappings);
        modEventBus.addListener(PriteNixClient::registerHud);
        // Sends the glider pilot's input every client tick while riding.
        ArcaneGliderClientControls.initialize();
        // The payload handlers only forward to these managers, so they must be ready before
        // packets arrive in play.
        CodebladeCastingAnimationManager.initialize();
        GliderFocusAnimationManager.initialize();
        BorealCrescentTrailVisualManager.initialize();
        // Both key handlers go through ArcaneClientEvents. The mapping objects themselves only
        // become active once registerKeyMappings has run on the mod bus.
        ArcaneClientEvents.onClientTick(PriteNixClient::handleMasteryKey);
        ArcaneClientEvents.onClientTick(PriteNixClient::handleGliderLockKey);
        // Scroll input events are posted on the game bus, NeoForge.EVENT_BUS, not the mod bus, so
        // this is the one listener added there.
        NeoForge.EVENT_BUS.addListener(PriteNixClient::handleScroll);
    }

    /**
     * Registers one renderer factory per entity type. Each factory receives the renderer context
     * when the game builds its renderers.
     */
    private static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NeoForgeEntities.ARCANE_GLIDER.get(), ArcaneGliderRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.SLIPSTREAM_BLADE.get(), SlipstreamBladeRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.RUPTURE_FRAGMENT.get(), RuptureFragmentRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.ARCANE_CRYSTAL_PROJECTILE.get(), ArcaneCrystalProjectileRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.ARCANE_FIREBALL_PROJECTILE.get(), ArcaneFireballProjectileRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.SONIC_FIST_PROJECTILE.get(), SonicFistProjectileRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.PRISMATIC_ENERGY_BEAM.get(), PrismaticEnergyBeamRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.AQUA_WHIP.get(), AquaWhipRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.EARTH_SHAKER.get(), EarthShakerRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.LIGHT_BEAM_VISUAL.get(), LightBeamVisualRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.PRISMATIC_GUARDIAN.get(), PrismaticGuardianCombatRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.ARCANE_PILLAGER.get(), ArcanePillagerRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.AMETHYST_CRAWLER.get(), AmethystCrawlerRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.ICE_BOW_PROJECTILE.get(), IceBowProjectileRenderer::new);
        // The frost bolt has no dedicated renderer. It reuses vanilla ThrownItemRenderer at 0.65
        // scale with full-bright lighting turned on.
        event.registerEntityRenderer(NeoForgeEntities.SNOW_WITCH_FROST_BOLT.get(), context -> new ThrownItemRenderer<>(context, 0.65F, true));
        event.registerEntityRenderer(NeoForgeEntities.SNOW_WITCH.get(), SnowWitchRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.AMETHYST_WARRIOR.get(), AmethystWarriorRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.AMETHYST_ARCHER.get(), AmethystArcherRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.PRISMATIC_GOLEM.get(), PrismaticGolemRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.CRYSTAL_DRAGON.get(), CrystalDragonRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.BOREAL_WITCHLIGHT.get(), BorealWitchlightGeoRenderer::new);
        event.registerEntityRenderer(NeoForgeEntities.SLAG_SALAMANDER.get(), SlagSalamanderGeoRenderer::new);
    }

    /**
     * Only the mana drill handler receives the context. The other three drop it and pass just the
     * payload to their managers, which the constructor has already initialized.
     */
    private static void registerPayloadHandlers(RegisterClientPayloadHandlersEvent event) {
        event.register(ManaDrillCastPayload.ID, ManaDrillClientPayloadHandler::handle);
        event.register(CodebladeCastAnimationPayload.ID,
                (payload, context) -> CodebladeCastingAnimationManager.handle(payload));
        event.register(GliderFocusCastAnimationPayload.ID,
                (payload, context) -> GliderFocusAnimationManager.handle(payload));
        event.register(BorealCrescentTrailVisualPayload.ID,
                (payload, context) -> BorealCrescentTrailVisualManager.handle(payload));
    }

    /**
     * ArcaneWorkbenchScreen's constructor takes (menu, inventory, title), which is the factory
     * shape this event expects.
     */
    private static void registerWorkbenchScreen(RegisterMenuScreensEvent event) {
        event.register(NeoForgeMenuTypes.ARCANE_WORKBENCH.get(), ArcaneWorkbenchScreen::new);
    }

    private static void registerWorkbenchRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(NeoForgeBlockEntities.ARCANE_WORKBENCH.get(), ArcaneWorkbenchBlockEntityRenderer::new);
    }

    private static void registerRitualAltarRenderer(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(RitualBlockEntities.RITUAL_ALTAR.get(), RitualAltarBlockEntityRenderer::new);
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        event.register(openMasteryKey);
        event.register(gliderLockKey);
    }

    private static void registerHud(RegisterGuiLayersEvent event) {
        // The layer draws above every other GUI layer, so the mana and spell HUD is never hidden
        // behind vanilla elements.
        event.registerAboveAll(TechnologyContentIds.id("mana_and_spell_hud"), PriteNixClient::renderHud);
    }

    private static void handleMasteryKey(Minecraft client) {
        // Loops with consumeClick so every press queued since the last call is handled or
        // discarded now, rather than carried into later ticks. Skipped presses use continue for
        // the same reason.
        while (openMasteryKey.consumeClick()) {
            if (client.player == null || client.screen != null) {
                continue;
            }
            // Glider access takes priority: it opens the glider variant of the screen even if a
            // catalyst is also held.
            if (SpellMasteryScreen.hasGliderAccess(client.player)) {
                client.setScreen(SpellMasteryScreen.forGlider());
                continue;
            }

            SelectableCatalyst catalyst = SelectableCatalystRegistry.heldBy(client.player).orElse(null);
            // Without a glider focus or a held catalyst, the player sees an overlay message
            // instead of a screen.
            if (catalyst == null) {
                client.player.sendOverlayMessage(Component.translatable(
                        "message.arcane_realms.mastery.requires_catalyst"
                ));
                continue;
            }
            var masteries = catalyst.availableMasteries(client.player);
            // With a catalyst but no available masteries, the press does nothing and shows no
            // message.
            if (!masteries.isEmpty()) {
                client.setScreen(new SpellMasteryScreen(catalyst, masteries));
            }
        }
    }

    private static void handleGliderLockKey(Minecraft client) {
        // Drains the queue just as handleMasteryKey does. A toggle is requested only while riding
        // an ArcaneGliderEntity with no screen open; otherwise the press is dropped.
        while (gliderLockKey.consumeClick()) {
            if (client.player != null && client.screen == null && client.player.getVehicle() instanceof ArcaneGliderEntity) {
                ArcaneGliderClientControls.requestToggleLock();
            }
        }
    }

    /**
     * The loader posts the scroll only while no screen is open. Like the hotbar, scrolling down
     * steps forward: the ridden glider's spell, the held glider focus's or catalyst's spell, or,
     * sneaking with an empty main hand, the equipped spell bar when catalysts are carried. A scroll
     * used so does not move the hotbar; any other is left to the game.
     */
    private static void handleScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft client = Minecraft.getInstance();
        // Inverts the sign so scrolling up gives -1 and down gives +1. For example, a delta of 2.5
        // gives signum 1, so the direction is -1. A delta of 0 gives 0, which returns below
        // without canceling.
        int direction = -(int) Math.signum(event.getScrollDeltaY());
        if (client.player == null || direction == 0) {
            return;
        }
        if (client.player.getVehicle() instanceof ArcaneGliderEntity glider) {
            // Updates the glider spell HUD locally with the same direction it sends to the server.
            GliderSpellHud.onCycleRequested(direction, glider);
            ClientPacketDistributor.sendToServer(new CycleGliderSpellPayload(direction));
        } else if (SpellMasteryScreen.hasGliderAccess(client.player)
                || SelectableCatalystRegistry.heldBy(client.player).isPresent()) {
            // A held glider focus or catalyst sends only the direction. No local HUD call is made
            // in this branch.
            ClientPacketDistributor.sendToServer(new CycleHeldSpellPayload(direction));
        } else if (client.player.getMainHandItem().isEmpty() && client.player.isShiftKeyDown()
                && !EquippedSpellAccess.entries(client.player).isEmpty()) {
            // Sends the direction together with the spell the client currently sees as selected,
            // then shows the spell bar's selection.
            ClientPacketDistributor.sendToServer(new EquippedSpellActionPayload(direction,
                    EquippedSpellAccess.selected(client.player)));
            EquippedSpellHud.showSelection();
        } else {
            return;
        }
        event.setCanceled(true);
    }

    /**
     * Draws nothing when there is no player or the GUI is hidden. Otherwise it draws the mana HUD,
     * then exactly one of the glider spell HUD or the spell selection HUD.
     */
    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == null || client.options.hideGui) {
            return;
        }

        ManaState state = ManaManager.get(client.player);
        ManaHud.render(graphics, client, state);
        if (client.player.getVehicle() instanceof ArcaneGliderEntity glider) {
            // Both lower HUDs use ManaHud.x() and sit 3 pixels below ManaHud.bottomY(); both
            // values are read after the mana HUD is drawn.
            GliderSpellHud.render(graphics, client, glider, ManaHud.x(), ManaHud.bottomY() + 3);
        } else {
            SpellSelectionHud.render(graphics, client, ManaHud.x(), ManaHud.bottomY() + 3);
        }
    }

    private static void registerSpecialModelRenderers(RegisterSpecialModelRendererEvent event) {
        // Registers the ArcaneSpecialItemRenderer unbaked codec under the dynamic_item id. Item
        // model definitions that name this type are then decoded with that codec.
        event.register(TechnologyContentIds.id("dynamic_item"), ArcaneSpecialItemRenderer.Unbaked.MAP_CODEC);
    }
}
