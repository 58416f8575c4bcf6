// Stand-in for JEI's IRecipeSlotView: one slot of a laid-out recipe, as a tooltip callback sees it.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
