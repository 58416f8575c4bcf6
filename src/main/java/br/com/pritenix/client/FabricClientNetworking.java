/*
 * Connects the Fabric client's play networking to client-side managers. initialize registers one
 * global receiver for each of eight payload types, and each receiver passes only the payload to
 * its manager's handle method, discarding the context. Call initialize once, before packets of
 * these types can arrive, so each one finds its handler.
 */
package br.com.pritenix.client;

import br.com.pritenix.network.BraceletCastAnimationPayload;
import br.com.pritenix.network.CodebladeCastAnimationPayload;
import br.com.pritenix.network.GliderFocusCastAnimationPayload;
import br.com.pritenix.network.IceBowCastAnimationPayload;
import br.com.pritenix.network.OpenDungeonFinderPayload;
import br.com.pritenix.network.ProspectorHighlightPayload;
import br.com.pritenix.network.ToolSkillCastAnimationPayload;
import br.com.pritenix.network.WandCastAnimationPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

public final class FabricClientNetworking {
    private FabricClientNetworking() {
    }

    /**
     * The NeoForge client entry registers its own handlers for the Codeblade and glider focus
     * payloads. This Fabric path covers those two as well, plus the bracelet, wand, tool skill,
     * prospector highlight, ice bow and dungeon finder payloads.
     */
    public static void initialize() {
        ClientPlayNetworking.registerGlobalReceiver(
                BraceletCastAnimationPayload.ID,
                (payload, context) -> BraceletCastingAnimationManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                WandCastAnimationPayload.ID,
                (payload, context) -> WandCastingAnimationManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                CodebladeCastAnimationPayload.ID,
                (payload, context) -> CodebladeCastingAnimationManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                ToolSkillCastAnimationPayload.ID,
                (payload, context) -> ToolSkillAnimationManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                ProspectorHighlightPayload.ID,
                (payload, context) -> ProspectorHighlightManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                IceBowCastAnimationPayload.ID,
                (payload, context) -> IceBowCastingAnimationManager.handle(payload)
        );
        ClientPlayNetworking.registerGlobalReceiver(
                GliderFocusCastAnimationPayload.ID,
                (payload, context) -> GliderFocusAnimationManager.handle(payload)
        );
        // Unlike the other receivers, this one hands the payload to DungeonFinderClient instead of
        // an animation or highlight manager.
        ClientPlayNetworking.registerGlobalReceiver(
                OpenDungeonFinderPayload.ID,
                (payload, context) -> DungeonFinderClient.handle(payload)
        );
    }
}
