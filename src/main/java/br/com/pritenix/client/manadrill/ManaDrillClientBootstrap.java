/*
 * Hooks the mana drill's client setup, entity renderer and special item renderer onto the mod
 * event bus. register must be called with that bus before these events fire.
 */
package br.com.pritenix.client.manadrill;

import br.com.pritenix.client.render.manadrill.ManaDrillRotorProjectileRenderer;
import br.com.pritenix.client.render.manadrill.ManaDrillSpecialItemRenderer;
import br.com.pritenix.item.manadrill.ManaDrillContent;
import br.com.pritenix.machine.TechnologyContentIds;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

public final class ManaDrillClientBootstrap {
    private ManaDrillClientBootstrap() {
    }

    public static void register(IEventBus modEventBus) {
        modEventBus.addListener(ManaDrillClientBootstrap::onClientSetup);
        modEventBus.addListener(ManaDrillClientBootstrap::registerRenderers);
        modEventBus.addListener(ManaDrillClientBootstrap::registerSpecialModelRenderer);
    }

    private static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork defers icon and stat registration to the main client thread instead of
        // running it during parallel setup.
        event.enqueueWork(ManaDrillSkillIcons::register);
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The rotor projectile entity gets its renderer through the renderer's constructor.
        event.registerEntityRenderer(ManaDrillContent.MANA_DRILL_ROTOR.get(), ManaDrillRotorProjectileRenderer::new);
    }

    private static void registerSpecialModelRenderer(RegisterSpecialModelRendererEvent event) {
        // Binds the mana_drill id to the unbaked renderer's codec, so item model definitions
        // naming that type decode to it.
        event.register(TechnologyContentIds.id("mana_drill"), ManaDrillSpecialItemRenderer.Unbaked.MAP_CODEC);
    }
}
