// Stand-in for the game's Options: the key bindings the mod and the stand-in client read, the mods' key mappings
// and the hide-GUI toggle.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public boolean hideGui;
}
