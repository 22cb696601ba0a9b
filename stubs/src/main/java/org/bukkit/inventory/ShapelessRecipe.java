// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe of up to 9 ingredients placed anywhere in the grid. */
public class ShapelessRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private final List<Material> ingredients = new ArrayList<>();

    public ShapelessRecipe(NamespacedKey key, ItemStack result) {
        this.key = Objects.requireNonNull(key, "key");
        Objects.requireNonNull(result, "result");
        if (result.isEmpty()) {
            throw new IllegalArgumentException("A recipe's result cannot be empty");
        }
        this.result = result.clone();
    }

    public ShapelessRecipe addIngredient(Material ingredient) {
        return addIngredient(1, ingredient);
    }

    /** Throws IllegalArgumentException past 9 ingredients in total. */
    public ShapelessRecipe addIngredient(int count, Material ingredient) {
        Objects.requireNonNull(ingredient, "ingredient");
        if (ingredients.size() + count > 9) {
            throw new IllegalArgumentException("A shapeless recipe has at most 9 ingredients");
        }
        for (int i = 0; i < count; i++) {
            ingredients.add(ingredient);
        }
        return this;
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    @Override
    public ItemStack getResult() {
        return result.clone();
    }

    /** Whether the non-empty slots of a 3x3 matrix hold exactly these ingredients, in any place. */
    public boolean matches(ItemStack[] matrix) {
        // Bukkit's ShapelessRecipe has no matches method, since the server does the matching. This
        // stub compares counts of each material only, so stack sizes and item meta are ignored.
        if (matrix == null || matrix.length != 9 || ingredients.isEmpty()) {
            return false;
        }
        Map<Material, Integer> needed = new EnumMap<>(Material.class);
        for (Material m : ingredients) {
            needed.merge(m, 1, Integer::sum);
        }
        Map<Material, Integer> present = new EnumMap<>(Material.class);
        for (ItemStack item : matrix) {
            if (item != null && !item.isEmpty()) {
                present.merge(item.getType(), 1, Integer::sum);
            }
        }
        return needed.equals(present);
    }

    @Override
    public String toString() {
        return "ShapelessRecipe{" + key + ", ingredients=" + ingredients + ", result=" + result + "}";
    }
}
