// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/** A crafting grid: slot 0 is the result, slots 1-9 the 3x3 matrix (row by row). */
public class CraftingInventory extends Inventory {
    private Recipe recipe;

    public CraftingInventory() {
        this(null);
    }

    public CraftingInventory(InventoryHolder holder) {
        super(holder, 10, Component.text("Crafting"));
    }

    /** The 9 matrix stacks (index row * 3 + column), null for empty slots. */
    public ItemStack[] getMatrix() {
        ItemStack[] matrix = new ItemStack[9];
        for (int i = 0; i < 9; i++) {
            matrix[i] = getItem(i + 1);
        }
        return matrix;
    }

    public void setMatrix(ItemStack[] contents) {
        if (contents.length > 9) {
            throw new IllegalArgumentException("A crafting matrix has 9 slots, not " + contents.length);
        }
        for (int i = 0; i < 9; i++) {
            setItem(i + 1, i < contents.length ? contents[i] : null);
        }
    }

    public ItemStack getResult() {
        return getItem(0);
    }

    public void setResult(ItemStack result) {
        setItem(0, result);
    }

    /** The recipe the matrix currently matches, or null. */
    public Recipe getRecipe() {
        return recipe;
    }

    /** Set by the server when it matches the matrix against its recipes. */
    public void setRecipe(Recipe recipe) {
        this.recipe = recipe;
    }
}
