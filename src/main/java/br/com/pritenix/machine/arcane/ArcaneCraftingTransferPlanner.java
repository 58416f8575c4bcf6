/*
 * Plans how to fill a 3x3 crafting grid from a pool of available stacks so a recipe can be crafted
 * a set number of times. supports screens out recipes that do not fit the grid or whose placement
 * data is inconsistent. plan merges equal stacks into candidates and finds an ingredient-to-item
 * assignment by backtracking, optionally binary-searching for the largest craft count up to 64. It
 * then lays the chosen items out with PlaceRecipeHelper. The result is a Plan of nine target
 * stacks, each holding the craft count of its item.
 */
package br.com.pritenix.machine.arcane;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.recipebook.PlaceRecipeHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.PlacementInfo;
import net.minecraft.world.item.crafting.ShapedRecipe;

public final class ArcaneCraftingTransferPlanner {
    public static final int GRID_WIDTH = 3;
    public static final int GRID_HEIGHT = 3;
    public static final int GRID_SIZE = GRID_WIDTH * GRID_HEIGHT;

    /**
     * Upper bound on the number of crafts a single transfer plan may cover.
     */
    private static final int MAX_TRANSFER_CRAFTS = 64;

    private ArcaneCraftingTransferPlanner() {
    }

    /**
     * Accepts a recipe only if it fits the grid, can be placed, has 1 to 9 ingredients and at most
     * 9 slots, every slot holds -1 or a valid ingredient index, and every ingredient is used by at
     * least one slot.
     */
    public static boolean supports(CraftingRecipe recipe) {
        if (recipe == null) {
            return false;
        }
        if (recipe instanceof ShapedRecipe shaped
                && (shaped.getWidth() > GRID_WIDTH || shaped.getHeight() > GRID_HEIGHT)) {
            return false;
        }

        PlacementInfo placement = recipe.placementInfo();
        if (placement.isImpossibleToPlace()
                || placement.ingredients().isEmpty()
                || placement.ingredients().size() > GRID_SIZE
                || placement.slotsToIngredientIndex().size() > GRID_SIZE) {
            return false;
        }

        // Marks which ingredients some slot refers to, so that every ingredient the assignment
        // picks lands in at least one grid slot.
        boolean[] used = new boolean[placement.ingredients().size()];
        for (int slot = 0; slot < placement.slotsToIngredientIndex().size(); slot++) {
            int ingredientIndex = placement.slotsToIngredientIndex().getInt(slot);
            // -1 marks a slot the recipe leaves empty.
            if (ingredientIndex == -1) {
                continue;
            }
            if (ingredientIndex < 0 || ingredientIndex >= used.length) {
                return false;
            }
            used[ingredientIndex] = true;
        }
        for (boolean value : used) {
            if (!value) {
                return false;
            }
        }
        return true;
    }

    /**
     * Selects a fully satisfied recipe input assignment for either the requested crafting
     * count or, when {@code useMaxItems} is set, the largest count the supplied stacks allow.
     */
    public static Optional<Plan> plan(
            CraftingRecipe recipe,
            List<AvailableStack> available,
            boolean useMaxItems,
            int requestedCrafts) {
        if (!supports(recipe) || available == null) {
            return Optional.empty();
        }

        // Stacks of the same item with the same components are merged, so two stacks of 30 become
        // one candidate of 60.
        List<Candidate> candidates = mergeCandidates(available);
        if (candidates.isEmpty()) {
            return Optional.empty();
        }

        int crafts;
        List<ItemStack> chosen;
        if (useMaxItems) {
            crafts = 0;
            chosen = List.of();
            // Every feasibility check compares against the craft count, so an assignment for n
            // crafts also works for any smaller count, which lets a binary search find the largest
            // one. Example: one ingredient with 20 matching items tries 32 (fail), 16 (ok), 24
            // (fail), 20 (ok), 22 (fail), 21 (fail) and settles on 20.
            int low = 1;
            int high = MAX_TRANSFER_CRAFTS;
            while (low <= high) {
                int middle = low + (high - low) / 2;
                List<ItemStack> attempt = findAssignment(
                        recipe.placementInfo().ingredients(),
                        candidates,
                        middle);
                if (attempt == null) {
                    high = middle - 1;
                } else {
                    crafts = middle;
                    chosen = attempt;
                    low = middle + 1;
                }
            }
            // crafts stays 0 only when not even one craft has an assignment.
            if (crafts <= 0) {
                return Optional.empty();
            }
        } else {
            crafts = requestedCrafts;
            // An explicit count outside 1..64 is refused rather than clamped.
            if (crafts <= 0 || crafts > MAX_TRANSFER_CRAFTS) {
                return Optional.empty();
            }
            chosen = findAssignment(recipe.placementInfo().ingredients(), candidates, crafts);
            if (chosen == null) {
                return Optional.empty();
            }
        }

        List<ItemStack> targets = new ArrayList<>(GRID_SIZE);
        for (int index = 0; index < GRID_SIZE; index++) {
            targets.add(ItemStack.EMPTY);
        }
        // Effectively final copies, because crafts and chosen are assigned in branches and the
        // lambda below can only capture effectively final locals.
        int plannedCrafts = crafts;
        List<ItemStack> plannedIngredients = chosen;
        // The callback gets each recipe slot's ingredient index and grid index, and puts the
        // chosen item there with a count equal to the craft count; for example, 20 crafts puts 20
        // of that item in every slot the ingredient occupies.
        PlaceRecipeHelper.placeRecipe(
                GRID_WIDTH,
                GRID_HEIGHT,
                recipe,
                recipe.placementInfo().slotsToIngredientIndex(),
                (ingredientIndex, gridIndex, gridX, gridY) -> {
                    if (ingredientIndex == -1) {
                        return;
                    }
                    targets.set(
                            gridIndex,
                            plannedIngredients.get(ingredientIndex).copyWithCount(plannedCrafts));
                });

        // The number of non-empty grid slots must equal the number of recipe slots with an
        // ingredient; if they differ, no plan is returned.
        long populated = targets.stream().filter(stack -> !stack.isEmpty()).count();
        long expected = 0;
        for (int slot = 0; slot < recipe.placementInfo().slotsToIngredientIndex().size(); slot++) {
            if (recipe.placementInfo().slotsToIngredientIndex().getInt(slot) != -1) {
                expected++;
            }
        }
        if (populated != expected) {
            return Optional.empty();
        }
        return Optional.of(new Plan(targets, crafts));
    }

    /**
     * Keeps the order in which items are first seen, and assign tries candidates in that order.
     * Null, empty and non-positive entries are skipped, so every candidate has a positive amount.
     */
    private static List<Candidate> mergeCandidates(List<AvailableStack> available) {
        List<Candidate> candidates = new ArrayList<>();
        for (AvailableStack entry : available) {
            if (entry == null || entry.prototype().isEmpty() || entry.amount() <= 0) {
                continue;
            }
            Candidate existing = null;
            for (Candidate candidate : candidates) {
                if (ItemStack.isSameItemSameComponents(candidate.prototype, entry.prototype())) {
                    existing = candidate;
                    break;
                }
            }
            if (existing == null) {
                candidates.add(new Candidate(entry.prototype(), entry.amount()));
            } else {
                // Uses saturating addition so very large totals stop at Long.MAX_VALUE instead of
                // wrapping negative.
                existing.amount = saturatedAdd(existing.amount, entry.amount());
            }
        }
        return candidates;
    }

    private static long saturatedAdd(long left, long right) {
        return right > 0 && left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Returns a list, indexed by ingredient, of the item prototype chosen for each ingredient, or
     * null if no assignment exists. Amounts are shared across ingredients through remaining, so
     * two ingredients that both need planks at 16 crafts fail on a single candidate of 30 planks
     * (32 needed).
     */
    private static List<ItemStack> findAssignment(
            List<Ingredient> ingredients,
            List<Candidate> candidates,
            int crafts) {
        List<Integer> order = new ArrayList<>(ingredients.size());
        for (int index = 0; index < ingredients.size(); index++) {
            order.add(index);
        }
        // Most constrained ingredients first, so the backtracking search prunes early.
        order.sort(Comparator
                .comparingInt((Integer index) -> matchingCandidateCount(
                        ingredients.get(index),
                        candidates,
                        crafts))
                .thenComparingInt(Integer::intValue));
        // If the most constrained ingredient has no matching candidate at all, the search cannot
        // succeed and is skipped.
        if (order.isEmpty()
                || matchingCandidateCount(ingredients.get(order.getFirst()), candidates, crafts) == 0) {
            return null;
        }

        long[] remaining = new long[candidates.size()];
        for (int index = 0; index < candidates.size(); index++) {
            remaining[index] = candidates.get(index).amount;
        }
        List<ItemStack> chosen = new ArrayList<>(ingredients.size());
        for (int index = 0; index < ingredients.size(); index++) {
            chosen.add(ItemStack.EMPTY);
        }
        return assign(0, order, ingredients, candidates, remaining, crafts, chosen)
                ? chosen
                : null;
    }

    /**
     * A candidate counts only if its total amount and its max stack size both reach the craft
     * count, since each grid slot receives one stack of that size; an item that stacks to 16 never
     * matches at 20 crafts.
     */
    private static int matchingCandidateCount(
            Ingredient ingredient,
            List<Candidate> candidates,
            int crafts) {
        int matches = 0;
        for (Candidate candidate : candidates) {
            if (candidate.amount >= crafts
                    && candidate.prototype.getMaxStackSize() >= crafts
                    && ingredient.test(candidate.prototype)) {
                matches++;
            }
        }
        return matches;
    }

    /**
     * Depth-first search over ingredients in the given order: it reserves the craft count from the
     * first candidate that still fits, recurses, and releases the reservation if the rest cannot
     * be assigned. position indexes into order, not into ingredients.
     */
    private static boolean assign(
            int position,
            List<Integer> order,
            List<Ingredient> ingredients,
            List<Candidate> candidates,
            long[] remaining,
            int crafts,
            List<ItemStack> chosen) {
        if (position >= order.size()) {
            return true;
        }
        int ingredientIndex = order.get(position);
        Ingredient ingredient = ingredients.get(ingredientIndex);
        for (int candidateIndex = 0; candidateIndex < candidates.size(); candidateIndex++) {
            Candidate candidate = candidates.get(candidateIndex);
            if (remaining[candidateIndex] < crafts
                    || candidate.prototype.getMaxStackSize() < crafts
                    || !ingredient.test(candidate.prototype)) {
                continue;
            }
            remaining[candidateIndex] -= crafts;
            chosen.set(ingredientIndex, candidate.prototype);
            if (assign(position + 1, order, ingredients, candidates, remaining, crafts, chosen)) {
                return true;
            }
            // Restoring both remaining and chosen lets the next candidate start from the same
            // state as this one.
            remaining[candidateIndex] += crafts;
            chosen.set(ingredientIndex, ItemStack.EMPTY);
        }
        return false;
    }

    /**
     * Splits a stack into a one-count prototype and a separate amount that may exceed a stack
     * size; null, empty or non-positive input becomes EMPTY with 0, which mergeCandidates skips.
     */
    public record AvailableStack(ItemStack prototype, long amount) {
        public AvailableStack {
            if (prototype == null || prototype.isEmpty() || amount <= 0) {
                prototype = ItemStack.EMPTY;
                amount = 0;
            } else {
                prototype = prototype.copyWithCount(1);
            }
        }
    }

    /**
     * Requires nine slots and 1 to 64 crafts, and stores copies of the non-empty stacks in an
     * unmodifiable list, so later changes to the caller's stacks do not reach the plan.
     */
    public record Plan(List<ItemStack> targetStacks, int crafts) {
        public Plan {
            if (targetStacks == null || targetStacks.size() != GRID_SIZE) {
                throw new IllegalArgumentException("A crafting transfer plan must contain nine slots");
            }
            if (crafts <= 0 || crafts > MAX_TRANSFER_CRAFTS) {
                throw new IllegalArgumentException("Invalid crafting transfer count: " + crafts);
            }
            targetStacks = targetStacks.stream()
                    .map(stack -> stack.isEmpty() ? ItemStack.EMPTY : stack.copy())
                    .toList();
        }
    }

    /**
     * amount is mutable so mergeCandidates can add to it; findAssignment copies amounts into its
     * own array, so the search never changes them.
     */
    private static final class Candidate {
        private final ItemStack prototype;
        private long amount;

        private Candidate(ItemStack prototype, long amount) {
            this.prototype = prototype.copyWithCount(1);
            this.amount = amount;
        }
    }
}
