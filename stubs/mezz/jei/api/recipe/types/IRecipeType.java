// Stand-in for JEI's IRecipeType: names a kind of recipe JEI shows in one category.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();
}
