// Stand-in for NeoForge's RegisterGuiLayersEvent: posted on the mod bus to add HUD layers; they are drawn in order.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    public final List<GuiLayer> layers = new ArrayList<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        // Id ignored, unlike NeoForge.
        layers.add(layer);
    }
}
