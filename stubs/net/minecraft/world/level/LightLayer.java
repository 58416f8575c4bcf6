// Stand-in for the game's LightLayer: the two kinds of light a level has.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK
}
