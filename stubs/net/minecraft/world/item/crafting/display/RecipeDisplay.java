// Stand-in for the game's RecipeDisplay: how the recipe book shows a recipe (no recipe here provides one).
package net.minecraft.world.item.crafting.display;

public interface RecipeDisplay {
}
