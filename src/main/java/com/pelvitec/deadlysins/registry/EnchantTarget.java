/*
 * Describes which items an enchantment may be put on, and gives each choice a readable label. Each
 * constant is one target. `canEnchant` checks a Bukkit `Material` against that target, mostly by
 * the suffix of the material's constant name and otherwise by exact material. `getDisplayName`
 * gives the English label for the same constant.
 */
package com.pelvitec.deadlysins.registry;

import org.bukkit.Material;

public enum EnchantTarget {
    SWORD,
    AXE,
    WEAPON,       // Swords OR Axes
    BOW,
    CROSSBOW,
    RANGED,       // Bows OR Crossbows
    TRIDENT,
    /**
     * Like the Russian-commented combined armor targets below, this means either kind, a sword or
     * a trident, not an item that is both.
     */
    SWORD_AND_TRIDENT,
    HELMET,
    CHESTPLATE,
    LEGGINGS,
    BOOTS,

    ARMOR,            // Любая часть брони (шлем, грудак, штаны, ботинки)
    HELMET_AND_CHESTPLATE,  // Шлем ИЛИ грудак
    CHESTPLATE_AND_LEGGINGS,// Грудак ИЛИ штаны
    LEGGINGS_AND_BOOTS,     // Штаны ИЛИ ботинки
    HELMET_AND_BOOTS,       // Шлем ИЛИ ботинки

    SHIELD,
    PICKAXE,
    HOE,
    FISHING_ROD,
    /**
     * Covers pickaxes, axes, shovels and hoes, so an axe matches both this and WEAPON.
     */
    TOOL,
    /**
     * Accepts every material without looking at its name.
     */
    ALL;

    /**
     * Проверяет, подходит ли материал под текущую цель.
     */
    public boolean canEnchant(Material material) {
        // Matching uses the enum constant name, such as DIAMOND_SWORD, so any material whose name
        // has a known suffix is covered without listing it. A null material throws
        // NullPointerException here.
        String name = material.name();

        // There is no default branch, so every constant must have a case. A new constant that is
        // missing from this switch, or from the one in getDisplayName, stops the enum from
        // compiling.
        return switch (this) {
            case SWORD ->
                    name.endsWith("_SWORD");
            // The underscore keeps pickaxes out. DIAMOND_PICKAXE ends in "KAXE", not "_AXE", so it
            // fails this test but passes PICKAXE and TOOL.
            case AXE ->
                    name.endsWith("_AXE");
            case WEAPON ->
                    name.endsWith("_SWORD") || name.endsWith("_AXE");
            case BOW ->
                    material == Material.BOW;
            case CROSSBOW ->
                    material == Material.CROSSBOW;
            case RANGED ->
                    material == Material.BOW || material == Material.CROSSBOW;
            case TRIDENT ->
                    material == Material.TRIDENT;
            case SWORD_AND_TRIDENT ->
                    name.endsWith("_SWORD") || material == Material.TRIDENT;
            case SHIELD ->
                    material == Material.SHIELD;
            case PICKAXE ->
                    name.endsWith("_PICKAXE");
            case HOE ->
                    name.endsWith("_HOE");
            case FISHING_ROD ->
                    material == Material.FISHING_ROD;
            case TOOL ->
                    name.endsWith("_PICKAXE") || name.endsWith("_AXE") || name.endsWith("_SHOVEL") || name.endsWith("_HOE");
            case ALL ->
                    true;

            // --- ЛОГИКА БРОНИ ---
            case HELMET ->
                    name.endsWith("_HELMET") || material == Material.TURTLE_HELMET;
            // Elytra has no armor suffix, so it is added by identity and counts as chest armor
            // here and in every combined target that includes chestplates.
            case CHESTPLATE ->
                    name.endsWith("_CHESTPLATE") || material == Material.ELYTRA;
            case LEGGINGS ->
                    name.endsWith("_LEGGINGS");
            case BOOTS ->
                    name.endsWith("_BOOTS");
            // Combines the four single-slot armor tests, so any piece that passes HELMET,
            // CHESTPLATE, LEGGINGS or BOOTS also passes here.
            case ARMOR ->
                    name.endsWith("_HELMET") || name.endsWith("_CHESTPLATE") || name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS") || material == Material.TURTLE_HELMET || material == Material.ELYTRA;
            case HELMET_AND_CHESTPLATE ->
                    name.endsWith("_HELMET") || material == Material.TURTLE_HELMET || name.endsWith("_CHESTPLATE") || material == Material.ELYTRA;
            case CHESTPLATE_AND_LEGGINGS ->
                    name.endsWith("_CHESTPLATE") || material == Material.ELYTRA || name.endsWith("_LEGGINGS");
            case LEGGINGS_AND_BOOTS ->
                    name.endsWith("_LEGGINGS") || name.endsWith("_BOOTS");
            case HELMET_AND_BOOTS ->
                    name.endsWith("_HELMET") || material == Material.TURTLE_HELMET || name.endsWith("_BOOTS");
        };
    }

    /**
     * Красивое название цели
     */
    public String getDisplayName() {
        // Labels for combined targets join the single-target labels with " / ". For example,
        // RANGED gives "Bows / Crossbows", which matches the OR test in canEnchant.
        return switch (this) {
            case SWORD -> "Swords";
            case AXE -> "Axes";
            case WEAPON -> "Swords / Axes";
            case BOW -> "Bows";
            case CROSSBOW -> "Crossbows";
            case RANGED -> "Bows / Crossbows";
            case TRIDENT -> "Tridents";
            case SWORD_AND_TRIDENT -> "Swords / Tridents";
            case HELMET -> "Helmets";
            case CHESTPLATE -> "Chestplates";
            case LEGGINGS -> "Leggings";
            case BOOTS -> "Boots";
            case ARMOR -> "Armor (Any piece)";
            case HELMET_AND_CHESTPLATE -> "Helmets / Chestplates";
            case CHESTPLATE_AND_LEGGINGS -> "Chestplates / Leggings";
            case LEGGINGS_AND_BOOTS -> "Leggings / Boots";
            case HELMET_AND_BOOTS -> "Helmets / Boots";
            case SHIELD -> "Shields";
            case PICKAXE -> "Pickaxes";
            case HOE -> "Hoes";
            case FISHING_ROD -> "Fishing Rods";
            case TOOL -> "Tools";
            case ALL -> "Any Item";
        };
    }
}
