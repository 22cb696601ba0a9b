// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.block.data.BlockData;
import org.bukkit.inventory.EquipmentSlot;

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

    /** The slot an item of this type is worn or held in. */
    public EquipmentSlot getEquipmentSlot() {
        String name = name();
        if (name.endsWith("_HELMET")) return EquipmentSlot.HEAD;
        if (name.endsWith("_CHESTPLATE") || this == ELYTRA) return EquipmentSlot.CHEST;
        if (name.endsWith("_LEGGINGS")) return EquipmentSlot.LEGS;
        if (name.endsWith("_BOOTS")) return EquipmentSlot.FEET;
        return this == SHIELD ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
    }

    /**
     * What an item of this type gives in that slot while its meta sets no modifiers: an armor
     * piece's armor and toughness. A Map where Paper's is a Multimap; the plugin only walks it.
     */
    public Map<Attribute, AttributeModifier> getDefaultAttributeModifiers(EquipmentSlot slot) {
        Map<Attribute, AttributeModifier> defaults = new LinkedHashMap<>();
        int piece = List.of(EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD).indexOf(slot);
        if (piece < 0 || slot != getEquipmentSlot() || this == ELYTRA) return defaults;
        // Armor of the boots, leggings, chestplate and helmet, then the toughness of each piece.
        double[] points = switch (name().substring(0, name().indexOf('_'))) {
            case "LEATHER" -> new double[] {1, 2, 3, 1, 0};
            case "CHAINMAIL" -> new double[] {1, 4, 5, 2, 0};
            case "IRON" -> new double[] {2, 5, 6, 2, 0};
            case "GOLDEN" -> new double[] {1, 3, 5, 2, 0};
            case "DIAMOND" -> new double[] {3, 6, 8, 3, 2};
            case "NETHERITE" -> new double[] {3, 6, 8, 3, 3};
            default -> new double[] {0, 0, 0, 2, 0}; // the turtle helmet
        };
        NamespacedKey key = NamespacedKey.minecraft("armor." + name().substring(name().lastIndexOf('_') + 1).toLowerCase());
        defaults.put(Attribute.GENERIC_ARMOR, new AttributeModifier(key, points[piece], AttributeModifier.Operation.ADD_NUMBER, slot.getGroup()));
        if (points[4] > 0) {
            defaults.put(Attribute.GENERIC_ARMOR_TOUGHNESS, new AttributeModifier(key, points[4], AttributeModifier.Operation.ADD_NUMBER, slot.getGroup()));
        }
        return defaults;
    }

    public BlockData createBlockData() {
        if (!block) {
            throw new IllegalArgumentException(this + " is not a block");
        }
        return new BlockData(this);
    }
}
