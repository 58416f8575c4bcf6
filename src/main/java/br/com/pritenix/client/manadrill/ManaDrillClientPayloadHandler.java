/*
 * Handles a cast-confirmation packet on the client by turning its skill index into a
 * ManaDrillSkill and passing it, with the caster's entity id, to the spell selection HUD.
 */
package br.com.pritenix.client.manadrill;

import br.com.pritenix.client.SpellSelectionHud;
import br.com.pritenix.item.manadrill.ManaDrillSkill;
import br.com.pritenix.network.ManaDrillCastPayload;

import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ManaDrillClientPayloadHandler {
    private ManaDrillClientPayloadHandler() {
    }

    public static void handle(ManaDrillCastPayload payload, IPayloadContext context) {
        SpellSelectionHud.onCastConfirmed(payload.entityId(), ManaDrillSkill.fromSelectionIndex(payload.skillIndex()));
    }
}
