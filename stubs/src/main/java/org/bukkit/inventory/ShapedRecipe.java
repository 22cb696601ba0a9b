// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.Keyed;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;

/** A recipe laid out as up to 3 rows of up to 3 characters; a space is an empty slot. */
public class ShapedRecipe implements Recipe, Keyed {
    private final NamespacedKey key;
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new LinkedHashMap<>();

    public ShapedRecipe(NamespacedKey key, ItemStack result) {
        this.key = Objects.requireNonNull(key, "key");
        Objects.requireNonNull(result, "result");
        if (result.isEmpty()) {
            throw new IllegalArgumentException("A recipe's result cannot be empty");
        }
        this.result = result.clone();
    }

    /** 1 to 3 rows of equal length, 1 to 3 characters each. Ingredients of dropped characters are removed. */
    public ShapedRecipe shape(String... shape) {
        if (shape == null || shape.length < 1 || shape.length > 3) {
            throw new IllegalArgumentException("A shape has 1 to 3 rows");
        }
        int width = -1;
        for (String row : shape) {
            Objects.requireNonNull(row, "row");
            if (row.isEmpty() || row.length() > 3) {
                throw new IllegalArgumentException("A shape row has 1 to 3 characters: '" + row + "'");
            }
            if (width >= 0 && row.length() != width) {
                throw new IllegalArgumentException("Shape rows must have the same length");
            }
            width = row.length();
        }
        this.rows = shape.clone();
        ingredients.keySet().removeIf(c -> !inShape(c));
        return this;
    }

    private boolean inShape(char c) {
        for (String row : rows) {
            if (row.indexOf(c) >= 0) {
                return true;
            }
        }
        return false;
    }

    public ShapedRecipe setIngredient(char c, Material ingredient) {
        Objects.requireNonNull(ingredient, "ingredient");
        if (c == ' ' || !inShape(c)) {
            throw new IllegalArgumentException("Symbol '" + c + "' is not in the shape");
        }
        ingredients.put(c, ingredient);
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

    /**
     * Whether a 3x3 crafting matrix (index row * 3 + column) holds this shape at some position,
     * as laid out or mirrored left to right, with every other slot empty.
     */
    public boolean matches(ItemStack[] matrix) {
        // Bukkit's ShapedRecipe has no matches method, since the server does recipe matching. This
        // stub adds its own check, in which a symbol with no ingredient set must be an empty slot.
        if (matrix == null || matrix.length != 9 || rows.length == 0) {
            return false;
        }
        int height = rows.length;
        int width = rows[0].length();
        for (int top = 0; top + height <= 3; top++) {
            for (int left = 0; left + width <= 3; left++) {
                if (fits(matrix, top, left, false) || fits(matrix, top, left, true)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean fits(ItemStack[] matrix, int top, int left, boolean mirrored) {
        int height = rows.length;
        int width = rows[0].length();
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                Material expected = null;
                if (r >= top && r < top + height && c >= left && c < left + width) {
                    int column = mirrored ? width - 1 - (c - left) : c - left;
                    char symbol = rows[r - top].charAt(column);
                    expected = symbol == ' ' ? null : ingredients.get(symbol);
                }
                ItemStack item = matrix[r * 3 + c];
                boolean empty = item == null || item.isEmpty();
                if (expected == null ? !empty : empty || item.getType() != expected) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return "ShapedRecipe{" + key + ", shape=" + Arrays.toString(rows) + ", ingredients=" + ingredients
                + ", result=" + result + "}";
    }
}
