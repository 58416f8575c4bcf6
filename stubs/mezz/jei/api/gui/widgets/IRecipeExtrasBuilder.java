// Stand-in for JEI's IRecipeExtrasBuilder: adds arrows, plus signs and text to a recipe's layout.
package mezz.jei.api.gui.widgets;

import mezz.jei.api.gui.placement.IPlaceable;
import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    IPlaceable<?> addAnimatedRecipeArrow(int ticksPerCycle);

    IPlaceable<?> addRecipePlusSign();

    ITextWidget addText(Component text, int maxWidth, int maxHeight);
}
