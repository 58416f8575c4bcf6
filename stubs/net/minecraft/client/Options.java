// Stand-in for the game's Options: the key bindings the mod and the stand-in client read.
package net.minecraft.client;

public class Options {
    public final KeyMapping keyUp = new KeyMapping();
    public final KeyMapping keyLeft = new KeyMapping();
    public final KeyMapping keyDown = new KeyMapping();
    public final KeyMapping keyRight = new KeyMapping();
    public final KeyMapping keyJump = new KeyMapping();
    public final KeyMapping keyUse = new KeyMapping();
    public final KeyMapping keySwapOffhand = new KeyMapping();
}
