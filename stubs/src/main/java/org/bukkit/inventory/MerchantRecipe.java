// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** A villager trade: up to two ingredient stacks for a result, usable maxUses times. */
public class MerchantRecipe implements Recipe {
    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = Objects.requireNonNull(result, "result");
        this.maxUses = maxUses;
    }

    @Override
    public ItemStack getResult() {
        return result;
    }

    /** Stores a copy; a trade takes at most two ingredients. */
    public void addIngredient(ItemStack item) {
        Objects.requireNonNull(item, "item");
        if (ingredients.size() >= 2) {
            throw new IllegalArgumentException("A trade takes at most two ingredients");
        }
        ingredients.add(item.clone());
    }

    public List<ItemStack> getIngredients() {
        List<ItemStack> copy = new ArrayList<>(ingredients.size());
        for (ItemStack item : ingredients) {
            copy.add(item.clone());
        }
        return copy;
    }

    @Override
    public String toString() {
        return "MerchantRecipe{result=" + result + ", ingredients=" + ingredients + ", maxUses=" + maxUses + "}";
    }
}
