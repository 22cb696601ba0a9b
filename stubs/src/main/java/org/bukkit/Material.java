// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import org.bukkit.block.data.BlockData;

/** Item and block types. Only the constants the plugin and its tests use. */
public enum Material {
    // Blocks
    AIR(Kind.BLOCK, 64, 0),
    STONE(Kind.BLOCK, 64, 0),
    GRASS_BLOCK(Kind.BLOCK, 64, 0),
    DIRT(Kind.BLOCK, 64, 0),
    TNT(Kind.BLOCK, 64, 0),
    IRON_DOOR(Kind.BLOCK, 64, 0),
    BARRIER(Kind.BLOCK, 64, 0),
    BLACK_STAINED_GLASS_PANE(Kind.BLOCK, 64, 0),
    PLAYER_HEAD(Kind.BLOCK, 64, 0),

    // Plain items
    AMETHYST_SHARD(Kind.ITEM, 64, 0),
    ARROW(Kind.ITEM, 64, 0),
    BONE(Kind.ITEM, 64, 0),
    BOOK(Kind.ITEM, 64, 0),
    COAL(Kind.ITEM, 64, 0),
    EMERALD(Kind.ITEM, 64, 0),
    FIREWORK_ROCKET(Kind.ITEM, 64, 0),
    GLASS_BOTTLE(Kind.ITEM, 64, 0),
    GLOWSTONE_DUST(Kind.ITEM, 64, 0),
    IRON_INGOT(Kind.ITEM, 64, 0),
    NETHERITE_INGOT(Kind.ITEM, 64, 0),
    NETHER_STAR(Kind.ITEM, 64, 0),
    PAPER(Kind.ITEM, 64, 0),
    PHANTOM_MEMBRANE(Kind.ITEM, 64, 0),
    ROTTEN_FLESH(Kind.ITEM, 64, 0),
    STICK(Kind.ITEM, 64, 0),

    // Single items without durability
    ENCHANTED_BOOK(Kind.ITEM, 1, 0),
    WRITABLE_BOOK(Kind.ITEM, 1, 0),
    TOTEM_OF_UNDYING(Kind.ITEM, 1, 0),

    // Tools and weapons
    BOW(Kind.ITEM, 1, 384),
    CROSSBOW(Kind.ITEM, 1, 465),
    TRIDENT(Kind.ITEM, 1, 250),
    FISHING_ROD(Kind.ITEM, 1, 64),
    SHIELD(Kind.ITEM, 1, 336),
    IRON_SWORD(Kind.ITEM, 1, 250),
    IRON_AXE(Kind.ITEM, 1, 250),
    DIAMOND_SWORD(Kind.ITEM, 1, 1561),
    DIAMOND_AXE(Kind.ITEM, 1, 1561),
    DIAMOND_PICKAXE(Kind.ITEM, 1, 1561),
    NETHERITE_SWORD(Kind.ITEM, 1, 2031),

    // Armor
    ELYTRA(Kind.ITEM, 1, 432),
    TURTLE_HELMET(Kind.ITEM, 1, 275),
    LEATHER_HELMET(Kind.ITEM, 1, 55),
    LEATHER_CHESTPLATE(Kind.ITEM, 1, 80),
    LEATHER_LEGGINGS(Kind.ITEM, 1, 75),
    LEATHER_BOOTS(Kind.ITEM, 1, 65),
    CHAINMAIL_HELMET(Kind.ITEM, 1, 165),
    CHAINMAIL_CHESTPLATE(Kind.ITEM, 1, 240),
    CHAINMAIL_LEGGINGS(Kind.ITEM, 1, 225),
    CHAINMAIL_BOOTS(Kind.ITEM, 1, 195),
    IRON_HELMET(Kind.ITEM, 1, 165),
    IRON_CHESTPLATE(Kind.ITEM, 1, 240),
    IRON_LEGGINGS(Kind.ITEM, 1, 225),
    IRON_BOOTS(Kind.ITEM, 1, 195),
    GOLDEN_HELMET(Kind.ITEM, 1, 77),
    GOLDEN_CHESTPLATE(Kind.ITEM, 1, 112),
    GOLDEN_LEGGINGS(Kind.ITEM, 1, 105),
    GOLDEN_BOOTS(Kind.ITEM, 1, 91),
    DIAMOND_HELMET(Kind.ITEM, 1, 363),
    DIAMOND_CHESTPLATE(Kind.ITEM, 1, 528),
    DIAMOND_LEGGINGS(Kind.ITEM, 1, 495),
    DIAMOND_BOOTS(Kind.ITEM, 1, 429),
    NETHERITE_HELMET(Kind.ITEM, 1, 407),
    NETHERITE_CHESTPLATE(Kind.ITEM, 1, 592),
    NETHERITE_LEGGINGS(Kind.ITEM, 1, 555),
    NETHERITE_BOOTS(Kind.ITEM, 1, 481);

    private enum Kind { BLOCK, ITEM }

    private final boolean block;
    private final int maxStackSize;
    private final short maxDurability;

    Material(Kind kind, int maxStackSize, int maxDurability) {
        this.block = kind == Kind.BLOCK;
        this.maxStackSize = maxStackSize;
        this.maxDurability = (short) maxDurability;
    }

    public boolean isAir() {
        return this == AIR;
    }

    public boolean isBlock() {
        return block;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    /** Durability of a damageable item; 0 for items that never wear out. */
    public short getMaxDurability() {
        return maxDurability;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        return new BlockData(this);
    }
}
