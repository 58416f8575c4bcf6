// Stand-in for JEI's IRecipeTransferHandlerHelper: makes transfer errors.
package mezz.jei.api.recipe.transfer;

import net.minecraft.network.chat.Component;

public interface IRecipeTransferHandlerHelper {
    IRecipeTransferError createUserErrorWithTooltip(Component tooltip);
}
