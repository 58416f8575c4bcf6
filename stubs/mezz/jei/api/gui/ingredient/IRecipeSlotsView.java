// Stand-in for JEI's IRecipeSlotsView: the slots of a laid-out recipe, handed to transfer handlers.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
