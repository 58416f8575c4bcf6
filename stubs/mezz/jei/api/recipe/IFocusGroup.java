// Stand-in for JEI's IFocusGroup: what the player looked up when a recipe is shown; the stand-in has no focus.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
