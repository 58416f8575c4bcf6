// Stand-in for the game's GameEvent: the kinds of game event this mod raises (nothing listens in the stand-in).
package net.minecraft.world.level.gameevent;

public record GameEvent(String name) {
    public static final GameEvent ENTITY_DAMAGE = new GameEvent("entity_damage");
    public static final GameEvent ENTITY_PLACE = new GameEvent("entity_place");
}
