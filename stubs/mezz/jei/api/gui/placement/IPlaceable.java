// Stand-in for JEI's IPlaceable: a recipe widget with a position in the recipe area.
package mezz.jei.api.gui.placement;

public interface IPlaceable<THIS extends IPlaceable<THIS>> {
    THIS setPosition(int x, int y);
}
