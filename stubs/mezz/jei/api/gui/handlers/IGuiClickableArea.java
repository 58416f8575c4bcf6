// Stand-in for JEI's IGuiClickableArea: a rectangle of a screen, relative to its image, that opens recipe types.
package mezz.jei.api.gui.handlers;

import java.util.List;
import mezz.jei.api.recipe.types.IRecipeType;

public interface IGuiClickableArea {
    int x();

    int y();

    int width();

    int height();

    List<IRecipeType<?>> recipeTypes();

    static IGuiClickableArea createBasic(int x, int y, int width, int height, IRecipeType<?>... recipeTypes) {
        return new Basic(x, y, width, height, List.of(recipeTypes));
    }

    record Basic(int x, int y, int width, int height, List<IRecipeType<?>> recipeTypes) implements IGuiClickableArea {
    }
}
