package br.com.pritenix.client;

import br.com.pritenix.PriteNix;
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
import br.com.pritenix.client.render.entity.EarthShakerRenderer;
import br.com.pritenix.client.render.entity.IceBowProjectileRenderer;
import br.com.pritenix.client.render.entity.LightBeamVisualRenderer;
import br.com.pritenix.client.render.entity.PrismaticEnergyBeamRenderer;
import br.com.pritenix.client.render.entity.PrismaticGolemRenderer;
import br.com.pritenix.client.render.entity.PrismaticGuardianCombatRenderer;
import br.com.pritenix.client.render.entity.RuptureFragmentRenderer;
import br.com.pritenix.client.render.entity.SlipstreamBladeRenderer;
import br.com.pritenix.client.render.entity.SnowWitchRenderer;
import br.com.pritenix.client.render.entity.SonicFistProjectileRenderer;
import br.com.pritenix.entity.ArcaneGliderEntity;
import br.com.pritenix.magic.ManaManager;
import br.com.pritenix.magic.ManaState;
import br.com.pritenix.magic.SpellCatalyst;
import br.com.pritenix.registry.ModBlockEntities;
import br.com.pritenix.registry.ModEntities;
import br.com.pritenix.registry.ModScreenHandlers;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderers;
import net.minecraft.network.chat.Component;

public final class PriteNixClient implements ClientModInitializer {
    private static final KeyMapping.Category ARCANE_REALMS_KEYS =
            new KeyMapping.Category(PriteNix.id("arcane_realms"));
    private static KeyMapping openMasteryKey;

    @Override
    public void onInitializeClient() {
        // Packet receivers are registered before the managers they call into are initialized; each
        // receiver only forwards the payload, so the managers must be ready before packets arrive
        // in play.
        FabricClientNetworking.initialize();
        ArcaneGliderClientControls.initialize();
        DungeonFinderClient.initialize();
        BraceletCastingAnimationManager.initialize();
        CodebladeCastingAnimationManager.initialize();
        ToolSkillAnimationManager.initialize();
        ProspectorHighlightManager.register();
        IceBowCastingAnimationManager.initialize();
        WandCastingAnimationManager.initialize();
        GliderFocusAnimationManager.initialize();
        // Defaults to K under the mod's own key category; players can rebind it in the controls
        // screen.
        openMasteryKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.arcane_realms.open_mastery",
                InputConstants.Type.KEYSYM,
                InputConstants.KEY_K,
                ARCANE_REALMS_KEYS
        ));
        ClientTickEvents.END_CLIENT_TICK.register(PriteNixClient::handleMasteryKey);
        HudElementRegistry.addLast(PriteNix.id("mana_and_spell_hud"), PriteNixClient::renderHud);
        MenuScreens.register(ModScreenHandlers.ARCANE_WORKBENCH, ArcaneWorkbenchScreen::new);
        BlockEntityRenderers.register(ModBlockEntities.ARCANE_WORKBENCH, ArcaneWorkbenchBlockEntityRenderer::new);
        registerEntityRenderers();
        // Registers the codec under the "dynamic_item" id so item model files that name this
        // special renderer type can be decoded.
        SpecialModelRenderers.ID_MAPPER.put(
                PriteNix.id("dynamic_item"),
                ArcaneSpecialItemRenderer.Unbaked.MAP_CODEC
        );
    }

    private static void registerEntityRenderers() {
        EntityRenderers.register(ModEntities.ARCANE_GLIDER, ArcaneGliderRenderer::new);
        EntityRenderers.register(ModEntities.SLIPSTREAM_BLADE, SlipstreamBladeRenderer::new);
        EntityRenderers.register(ModEntities.RUPTURE_FRAGMENT, RuptureFragmentRenderer::new);
        EntityRenderers.register(ModEntities.ARCANE_CRYSTAL_PROJECTILE, ArcaneCrystalProjectileRenderer::new);
        EntityRenderers.register(ModEntities.ARCANE_FIREBALL_PROJECTILE, ArcaneFireballProjectileRenderer::new);
        EntityRenderers.register(ModEntities.SONIC_FIST_PROJECTILE, SonicFistProjectileRenderer::new);
        EntityRenderers.register(ModEntities.PRISMATIC_ENERGY_BEAM, PrismaticEnergyBeamRenderer::new);
        EntityRenderers.register(ModEntities.AQUA_WHIP, AquaWhipRenderer::new);
        EntityRenderers.register(ModEntities.EARTH_SHAKER, EarthShakerRenderer::new);
        EntityRenderers.register(ModEntities.LIGHT_BEAM_VISUAL, LightBeamVisualRenderer::new);
        EntityRenderers.register(ModEntities.PRISMATIC_GUARDIAN, PrismaticGuardianCombatRenderer::new);
        EntityRenderers.register(ModEntities.ARCANE_PILLAGER, ArcanePillagerRenderer::new);
        EntityRenderers.register(ModEntities.AMETHYST_CRAWLER, AmethystCrawlerRenderer::new);
        EntityRenderers.register(ModEntities.ICE_BOW_PROJECTILE, IceBowProjectileRenderer::new);
        // The frost bolt has no dedicated renderer; it is drawn as a thrown item at 0.65 scale,
        // with the full-bright flag set.
        EntityRenderers.register(ModEntities.SNOW_WITCH_FROST_BOLT, context -> new ThrownItemRenderer<>(context, 0.65F, true));
        EntityRenderers.register(ModEntities.SNOW_WITCH, SnowWitchRenderer::new);
        EntityRenderers.register(ModEntities.AMETHYST_WARRIOR, AmethystWarriorRenderer::new);
        EntityRenderers.register(ModEntities.AMETHYST_ARCHER, AmethystArcherRenderer::new);
        EntityRenderers.register(ModEntities.PRISMATIC_GOLEM, PrismaticGolemRenderer::new);
    }

    private static void handleMasteryKey(Minecraft client) {
        // Drains every queued press in one tick, so presses made while a screen was open or before
        // the player existed are discarded rather than replayed later.
        while (openMasteryKey.consumeClick()) {
            if (client.player == null || client.screen != null) {
                continue;
            }
            // Glider access is checked before the held catalyst, so a player with glider access
            // gets the glider mastery screen even while holding a catalyst.
            if (SpellMasteryScreen.hasGliderAccess(client.player)) {
                client.setScreen(SpellMasteryScreen.forGlider());
                continue;
            }

            // A missing catalyst becomes null here so the branch below can show the overlay
            // message instead of opening an empty screen.
            SpellCatalyst catalyst = SpellCatalyst.heldBy(client.player).orElse(null);
            if (catalyst == null) {
                client.player.sendOverlayMessage(Component.translatable(
                        "message.arcane_realms.mastery.requires_catalyst"
                ));
                continue;
            }
            var masteries = catalyst.availableMasteries(client.player);
            // With a catalyst but no available masteries the press does nothing and shows no
            // message.
            if (!masteries.isEmpty()) {
                client.setScreen(new SpellMasteryScreen(catalyst, masteries));
            }
        }
    }

    private static void renderHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        // Skips drawing when there is no player or when the GUI is hidden with the hide-GUI
        // option.
        if (client.player == null || client.options.hideGui) {
            return;
        }

        ManaState state = ManaManager.get(client.player);
        ManaHud.render(graphics, client, state);
        // While riding a glider the glider spell panel replaces the normal spell selection; both
        // sit 3 pixels below the bottom of the mana bar, aligned to its x.
        if (client.player.getVehicle() instanceof ArcaneGliderEntity glider) {
            GliderSpellHud.render(graphics, client, glider, ManaHud.x(), ManaHud.bottomY() + 3);
        } else {
            SpellSelectionHud.render(graphics, client, ManaHud.x(), ManaHud.bottomY() + 3);
        }
    }
}
