/*
 * Gives players the plugin's special items through boss kills, raider kills, librarian and
 * cartographer trades, crafting, the smithing table and the anvil. Placeholder recipes are
 * registered at startup so the vanilla grid matches the right shapes, and onPrepareCraft then
 * blanks those results and computes the real item from marked ingredients. A sin tome roll is kept
 * per player between onPrepareCraft and onCraftItem, so the preview stays stable until the craft
 * is taken. Boss tome cooldowns are stored as expiry times in each player's persistent data, so
 * they survive restarts. Smithing upgrades are checked in onSmithing, and the extra two tomes they
 * cost are charged in onSmithItem.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.event.inventory.PrepareItemCraftEvent;
import org.bukkit.event.inventory.PrepareSmithingEvent;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.inventory.ShapelessRecipe;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

/**
 * One instance must be registered as a listener for the handlers to run. registerRecipes is static
 * and must be called separately, before players craft.
 */
public class AcquisitionListener implements Listener {

    /**
     * Each boss has its own key, so the three cooldowns run independently. Each key holds a LONG
     * expiry time in epoch milliseconds on the player.
     */
    private final NamespacedKey witherCdKey;
    private final NamespacedKey elderCdKey;
    private final NamespacedKey dragonCdKey;
    /**
     * Holds the enchant rolled for each player's pending tome craft, keyed by UUID. An entry is
     * added in onPrepareCraft and removed only in onCraftItem when a coven_crafted result is
     * taken.
     */
    private final java.util.Map<java.util.UUID, CustomEnchant> pendingTomeRolls = new java.util.HashMap<>();

    /**
     * The keys take the plugin's namespace, so values stored on players are found again only while
     * the same plugin builds them.
     */
    public AcquisitionListener(SevenDeadlySins plugin) {
        this.witherCdKey = new NamespacedKey(plugin, "wither_tome_cd");
        this.elderCdKey = new NamespacedKey(plugin, "elder_tome_cd");
        this.dragonCdKey = new NamespacedKey(plugin, "dragon_tome_cd");
    }

    /**
     * Every recipe is skipped if its key is already registered, so calling this again does not add
     * the same key twice. The tome and armor results here are placeholders that onPrepareCraft
     * replaces.
     */
    public static void registerRecipes(SevenDeadlySins plugin) {
        // Coven Robe
        NamespacedKey robeKey = new NamespacedKey(plugin, "coven_robe_base");
        // Eight membranes around one diamond chestplate. Any phantom membrane fits the grid, but
        // onPrepareCraft only gives the robe when all eight carry the cursed_fabric marker.
        ShapedRecipe robeRecipe = new ShapedRecipe(robeKey, getCovenRobe());
        robeRecipe.shape("FFF", "FCF", "FFF");
        robeRecipe.setIngredient('F', Material.PHANTOM_MEMBRANE);
        robeRecipe.setIngredient('C', Material.DIAMOND_CHESTPLATE);
        if (plugin.getServer().getRecipe(robeKey) == null) {
            plugin.getServer().addRecipe(robeRecipe);
        }

        // Sin Tome
        NamespacedKey tomeKey = new NamespacedKey(plugin, "random_sin_tome_base");
        // Only a placeholder result. The real book, with its random enchant, is built in
        // onPrepareCraft.
        org.bukkit.inventory.ItemStack dummyTome = new org.bukkit.inventory.ItemStack(org.bukkit.Material.BOOK);
        org.bukkit.inventory.meta.ItemMeta dummyMeta = dummyTome.getItemMeta();
        if (dummyMeta != null) {
            dummyMeta.displayName(net.kyori.adventure.text.Component.text("§5Random Sin Tome"));
            dummyTome.setItemMeta(dummyMeta);
        }
        ShapelessRecipe tomeRecipe = new ShapelessRecipe(tomeKey, dummyTome);
        // Plain amethyst shards satisfy this shapeless recipe. onPrepareCraft requires four marked
        // Coven Tokens before it shows a result.
        tomeRecipe.addIngredient(4, org.bukkit.Material.AMETHYST_SHARD);
        tomeRecipe.addIngredient(1, org.bukkit.Material.BOOK);
        if (plugin.getServer().getRecipe(tomeKey) == null) {
            plugin.getServer().addRecipe(tomeRecipe);
        }

        // Witched Armor
        org.bukkit.Material[] armorTypes = {
                org.bukkit.Material.LEATHER_HELMET, org.bukkit.Material.LEATHER_CHESTPLATE, org.bukkit.Material.LEATHER_LEGGINGS, org.bukkit.Material.LEATHER_BOOTS,
                org.bukkit.Material.CHAINMAIL_HELMET, org.bukkit.Material.CHAINMAIL_CHESTPLATE, org.bukkit.Material.CHAINMAIL_LEGGINGS, org.bukkit.Material.CHAINMAIL_BOOTS,
                org.bukkit.Material.IRON_HELMET, org.bukkit.Material.IRON_CHESTPLATE, org.bukkit.Material.IRON_LEGGINGS, org.bukkit.Material.IRON_BOOTS,
                org.bukkit.Material.GOLDEN_HELMET, org.bukkit.Material.GOLDEN_CHESTPLATE, org.bukkit.Material.GOLDEN_LEGGINGS, org.bukkit.Material.GOLDEN_BOOTS,
                org.bukkit.Material.DIAMOND_HELMET, org.bukkit.Material.DIAMOND_CHESTPLATE, org.bukkit.Material.DIAMOND_LEGGINGS, org.bukkit.Material.DIAMOND_BOOTS,
                org.bukkit.Material.NETHERITE_HELMET, org.bukkit.Material.NETHERITE_CHESTPLATE, org.bukkit.Material.NETHERITE_LEGGINGS, org.bukkit.Material.NETHERITE_BOOTS,
                org.bukkit.Material.TURTLE_HELMET
        };
        // One shapeless recipe per armor material, each keyed by its name, for example
        // witched_armor_base_iron_helmet. For LEATHER_CHESTPLATE the recipe needs two leather
        // chestplates, one of which can be the Coven Robe.
        for (org.bukkit.Material armor : armorTypes) {
            NamespacedKey armorKey = new NamespacedKey(plugin, "witched_armor_base_" + armor.name().toLowerCase());
            org.bukkit.inventory.ItemStack dummyArmor = new org.bukkit.inventory.ItemStack(armor);
            org.bukkit.inventory.meta.ItemMeta aMeta = dummyArmor.getItemMeta();
            if (aMeta != null) {
                aMeta.displayName(net.kyori.adventure.text.Component.text("§5Witched Armor"));
                dummyArmor.setItemMeta(aMeta);
            }
            ShapelessRecipe armorRecipe = new ShapelessRecipe(armorKey, dummyArmor);
            armorRecipe.addIngredient(1, org.bukkit.Material.LEATHER_CHESTPLATE);
            armorRecipe.addIngredient(1, armor);
            if (plugin.getServer().getRecipe(armorKey) == null) {
                plugin.getServer().addRecipe(armorRecipe);
            }
        }
    }

    @EventHandler
    public void onEntityDeath(EntityDeathEvent event) {
        // getKiller is null unless a player dealt the kill, and the pattern test then fails, so
        // only player kills drop anything.
        if (!(event.getEntity().getKiller() instanceof Player killer)) return;

        EntityType type = event.getEntityType();

        switch (type) {
            // ── Wither: Tier II Wrath or Pride tome ────────────────────────
            case WITHER -> {
                // The cooldown is checked before it is set. A second kill by the same player
                // within 24 hours shows the action bar note and drops nothing.
                if (isOnCooldown(killer, witherCdKey)) {
                    killer.sendActionBar(net.kyori.adventure.text.Component.text("§cWither tome already claimed. 24h cooldown."));
                    return;
                }
                setCooldown(killer, witherCdKey);
                // Math.random() is below 0.6 about 60% of the time, so Wrath drops in about six
                // kills of ten and Pride in the rest.
                CustomEnchant.Sin sin = Math.random() < 0.6 ? CustomEnchant.Sin.WRATH : CustomEnchant.Sin.PRIDE;
                dropTome(killer, sin, 2);
                killer.sendMessage(net.kyori.adventure.text.Component.text("§c✦ §lWither Tome §r§c— a sin of conquest was forged!"));
            }

            // ── Elder Guardian: Tier II Greed tome ─────────────────────────
            case ELDER_GUARDIAN -> {
                if (isOnCooldown(killer, elderCdKey)) {
                    killer.sendActionBar(net.kyori.adventure.text.Component.text("§6Elder Guardian tome already claimed. 24h cooldown."));
                    return;
                }
                setCooldown(killer, elderCdKey);
                dropTome(killer, CustomEnchant.Sin.GREED, 2);
                killer.sendMessage(net.kyori.adventure.text.Component.text("§6✦ §lElder Tome §r§6— greed runs deep!"));
            }

            // ── Ender Dragon: Tier II Pride or Lust tome ───────────────────
            case ENDER_DRAGON -> {
                if (isOnCooldown(killer, dragonCdKey)) {
                    killer.sendActionBar(net.kyori.adventure.text.Component.text("§5Dragon tome already claimed. 24h cooldown."));
                    return;
                }
                setCooldown(killer, dragonCdKey);
                // An even split between Pride and Lust.
                CustomEnchant.Sin sin = Math.random() < 0.5 ? CustomEnchant.Sin.PRIDE : CustomEnchant.Sin.LUST;
                dropTome(killer, sin, 2);
                killer.sendMessage(net.kyori.adventure.text.Component.text("§e✦ §lDragon Tome §r§e— the end yields its sin!"));
            }

            // ── Witch: no tome drop ────────────────────────────────────────
            case WITCH -> {
            }

            // ── Pillager / Evoker: 5% flat tome drop ───────────────────────
            default -> {
                // The default arm catches every other entity type. Only pillagers and evokers
                // roll, and each has a 5% chance of a tier 1 Wrath tome with no cooldown.
                if ((type == EntityType.PILLAGER || type == EntityType.EVOKER) && Math.random() < 0.05) {
                    dropTome(killer, CustomEnchant.Sin.WRATH, 1);
                    killer.sendMessage(net.kyori.adventure.text.Component.text("§c✦ §7A §cRaid Tome §7was torn from the fallen captain!"));
                }
            }
        }
    }

    // ── Witch Dust for Smithing Table ──────────────────────────────────────
    public static ItemStack getWitchDust() {
        // Glowstone dust tagged with the witch_dust byte. onSmithing recognizes it by material and
        // tag only, so renaming the item or changing its lore does not matter. The hidden
        // Unbreaking level gives the glint without listing an enchant.
        ItemStack dust = new ItemStack(Material.GLOWSTONE_DUST);
        ItemMeta meta = dust.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text("§5✦ Witch Dust §5✦"));
            List<net.kyori.adventure.text.Component> lore = new ArrayList<>();
            lore.add(Component.text("§7A volatile powder humming with strange energy."));
            lore.add(Component.text("§7Used in a Smithing Table with a Nether Star"));
            lore.add(Component.text("§7to awaken a weapon's Omni-Sin potential."));
            meta.lore(lore);
            // The literal sevensins namespace is used, not the plugin's own, and onSmithing builds
            // the same literal key. The two must stay identical or the dust stops matching.
            meta.getPersistentDataContainer().set(new NamespacedKey("sevensins", "witch_dust"), PersistentDataType.BYTE, (byte) 1);
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            dust.setItemMeta(meta);
        }
        return dust;
    }

    public static ItemStack getCovenToken() {
        // An amethyst shard tagged coven_token. onPrepareCraft counts only shards carrying this
        // tag, and four of them with a book make a sin tome.
        ItemStack token = new ItemStack(org.bukkit.Material.AMETHYST_SHARD);
        org.bukkit.inventory.meta.ItemMeta meta = token.getItemMeta();
        if (meta != null) {
            meta.displayName(net.kyori.adventure.text.Component.text("§d✦ Coven Token §d✦"));
            java.util.List<net.kyori.adventure.text.Component> lore = new java.util.ArrayList<>();
            lore.add(net.kyori.adventure.text.Component.text("§7A rare token dropped by Sinful Raiders."));
            lore.add(net.kyori.adventure.text.Component.text("§7It pulses with dark magic."));
            meta.lore(lore);
            meta.getPersistentDataContainer().set(new NamespacedKey("sevensins", "coven_token"), PersistentDataType.BYTE, (byte) 1);
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            token.setItemMeta(meta);
        }
        return token;
    }

    public static ItemStack getCursedFabric() {
        // A phantom membrane tagged cursed_fabric. Eight of them around a diamond chestplate give
        // the robe in onPrepareCraft.
        ItemStack fabric = new ItemStack(org.bukkit.Material.PHANTOM_MEMBRANE);
        org.bukkit.inventory.meta.ItemMeta meta = fabric.getItemMeta();
        if (meta != null) {
            meta.displayName(net.kyori.adventure.text.Component.text("§8✦ Cursed Fabric §8✦"));
            java.util.List<net.kyori.adventure.text.Component> lore = new java.util.ArrayList<>();
            lore.add(net.kyori.adventure.text.Component.text("§7A dark, tattered piece of cloth."));
            lore.add(net.kyori.adventure.text.Component.text("§7Surround a Diamond Chestplate with 8 of these"));
            lore.add(net.kyori.adventure.text.Component.text("§7in a Crafting Table to weave the Coven Robe."));
            meta.lore(lore);
            meta.getPersistentDataContainer().set(new NamespacedKey("sevensins", "cursed_fabric"), PersistentDataType.BYTE, (byte) 1);
            meta.addEnchant(Enchantment.UNBREAKING, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
            fabric.setItemMeta(meta);
        }
        return fabric;
    }

    public static ItemStack getCovenRobe() {
        // Leather chestplate meta is LeatherArmorMeta, which is what allows the dye color below.
        ItemStack robe = new ItemStack(org.bukkit.Material.LEATHER_CHESTPLATE);
        org.bukkit.inventory.meta.LeatherArmorMeta meta = (org.bukkit.inventory.meta.LeatherArmorMeta) robe.getItemMeta();
        if (meta != null) {
            // Passing true as the third argument to addEnchant lifts the level cap, so Protection
            // and Blast Protection reach 6, above the vanilla maximum.
            meta.setColor(org.bukkit.Color.fromRGB(120, 80, 160));
            meta.displayName(net.kyori.adventure.text.Component.text("§5§lCoven Robe"));
            java.util.List<net.kyori.adventure.text.Component> lore = new java.util.ArrayList<>();
            lore.add(net.kyori.adventure.text.Component.text("§7Woven from the dark magic of the Sinful Raid."));
            lore.add(net.kyori.adventure.text.Component.text("§dProvides immense magical defense."));
            meta.lore(lore);
            meta.setUnbreakable(true);
            meta.addEnchant(org.bukkit.enchantments.Enchantment.PROTECTION, 6, true);
            meta.addEnchant(org.bukkit.enchantments.Enchantment.BLAST_PROTECTION, 6, true);

            // Chest-slot attribute bonuses
            org.bukkit.attribute.AttributeModifier healthMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "coven_health"), 10.0, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, org.bukkit.inventory.EquipmentSlotGroup.CHEST);
            org.bukkit.attribute.AttributeModifier speedMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "coven_speed"), 0.1, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, org.bukkit.inventory.EquipmentSlotGroup.CHEST);
            org.bukkit.attribute.AttributeModifier armorMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "coven_armor"), 8.0, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, org.bukkit.inventory.EquipmentSlotGroup.CHEST);
            org.bukkit.attribute.AttributeModifier toughnessMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "coven_toughness"), 3.0, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, org.bukkit.inventory.EquipmentSlotGroup.CHEST);
            // All four apply only while the robe is worn in the chest slot. Because the meta now
            // has its own modifiers, these replace the leather chestplate's default armor. Against
            // the player's base movement speed of 0.1, the +0.1 doubles it.
            meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH, healthMod);
            meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED, speedMod);
            meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_ARMOR, armorMod);
            meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_ARMOR_TOUGHNESS, toughnessMod);

            // getItemMeta returns a copy, so none of the changes above reach the robe until the
            // meta is set back.
            robe.setItemMeta(meta);
        }
        return robe;
    }

    // ── Smithing Table: Omni-Sin awakening and tome tier upgrades ──────────
    @EventHandler
    public void onSmithing(PrepareSmithingEvent event) {
        // Reads the three smithing inputs: the template slot, the equipment slot and the mineral
        // slot.
        org.bukkit.inventory.ItemStack template = event.getInventory().getInputTemplate();
        org.bukkit.inventory.ItemStack base = event.getInventory().getInputEquipment();
        org.bukkit.inventory.ItemStack addition = event.getInventory().getInputMineral();

        if (base == null) return;

        // The dust and the star are each accepted in either the template or the mineral slot. Dust
        // as template with the star as mineral works, and so does the reverse.
        boolean hasWitchDust = (template != null && template.getType() == Material.GLOWSTONE_DUST && template.hasItemMeta() && template.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("sevensins", "witch_dust"), PersistentDataType.BYTE)) ||
                               (addition != null && addition.getType() == Material.GLOWSTONE_DUST && addition.hasItemMeta() && addition.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("sevensins", "witch_dust"), PersistentDataType.BYTE));
        
        boolean hasNetherStar = (template != null && template.getType() == Material.NETHER_STAR) ||
                                (addition != null && addition.getType() == Material.NETHER_STAR);

        // With both dust and star present the awakening path always returns, so a tier upgrade is
        // never tried for that combination.
        if (hasWitchDust && hasNetherStar) {
            // Check if already Omni-Sin
            if (base.hasItemMeta() && base.getItemMeta().getPersistentDataContainer().has(CustomEnchant.OMNI_SIN_KEY, PersistentDataType.BYTE)) return;
            if (base.getType().isBlock() && base.getType() != Material.SHIELD) return; 
            
            // The clone keeps the input stack in the equipment slot untouched until the server
            // consumes it.
            org.bukkit.inventory.ItemStack result = base.clone();
            // A stack of tomes awakens one at a time.
            result.setAmount(1);
            ItemMeta meta = result.getItemMeta();
            if (meta != null) {
                meta.getPersistentDataContainer().set(CustomEnchant.OMNI_SIN_KEY, PersistentDataType.BYTE, (byte) 1);
                java.util.List<net.kyori.adventure.text.Component> lore = meta.hasLore() ? meta.lore() : new java.util.ArrayList<>();
                // The marker line goes first in the lore, with italics turned off, above any
                // existing lore.
                lore.add(0, net.kyori.adventure.text.Component.text("§5✧ Omni-Sin Awakened ✧").decoration(net.kyori.adventure.text.format.TextDecoration.ITALIC, false));
                meta.lore(lore);
                result.setItemMeta(meta);
                event.setResult(result);
            }
            return;
        }

        // Tier upgrades need something in the mineral slot. The template alone does not count.
        if (addition == null) return;

        // Find the first custom enchant on the base item
        if (!base.hasItemMeta()) return;
        ItemMeta baseMeta = base.getItemMeta();
        if (baseMeta == null) return;
        
        CustomEnchant foundEnchant = null;
        int foundLevel = 0;
        // Stops at the first enchant in values() order with a level above zero. A book holding two
        // custom enchants is upgraded by that one only.
        for (CustomEnchant ce : CustomEnchant.values()) {
            int lvl = ce.getLevel(base);
            if (lvl > 0) {
                foundEnchant = ce;
                foundLevel = lvl;
                break;
            }
        }
        
        if (foundEnchant == null) return;

        boolean isNetherStar = addition.getType() == Material.NETHER_STAR;
        boolean isNetherite = addition.getType() == Material.NETHERITE_INGOT;

        // Example: a stack of 3 tier 1 books plus a nether star shows one fresh tier 2 book. Tier
        // 2 to 3 needs netherite instead, and an enchant whose max level is at least 3. With fewer
        // than 3 books nothing is set.
        if (foundLevel == 1 && isNetherStar) {
            if (base.getAmount() >= 3) {
                // createBook builds a new book, so other enchants or lore on the base stack are
                // not carried over.
                org.bukkit.inventory.ItemStack result = CustomEnchant.createBook(foundEnchant, 2);
                event.setResult(result);
            }
        } else if (foundLevel == 2 && isNetherite) {
            if (foundEnchant.getMaxLevel() >= 3 && base.getAmount() >= 3) {
                org.bukkit.inventory.ItemStack result = CustomEnchant.createBook(foundEnchant, 3);
                event.setResult(result);
            }
        }
    }

    // ── Smithing result taken: a tier upgrade spends three tomes ───────────
    @EventHandler
    public void onSmithItem(org.bukkit.event.inventory.SmithItemEvent event) {
        // Runs when the smithing result is taken. It reads the equipment stack the server will
        // consume from.
        org.bukkit.inventory.ItemStack base = event.getInventory().getInputEquipment();
        org.bukkit.inventory.ItemStack result = event.getInventory().getResult();
        // Only onSmithing makes enchanted books here. An awakened one carries the Omni-Sin marker
        // and uses one item; a new tier uses three, of which the server itself takes one.
        if (base == null || result == null || result.getType() != Material.ENCHANTED_BOOK) return;
        // Awakened books carry the Omni-Sin marker and skip this step, so only tier upgrade books
        // cost the extra tomes.
        if (result.getItemMeta().getPersistentDataContainer().has(CustomEnchant.OMNI_SIN_KEY, PersistentDataType.BYTE)) return;
        // Two are removed here, and by the existing note the server takes the third. For example,
        // a stack of 5 books ends at 2.
        base.setAmount(base.getAmount() - 2);
    }

    // ── Anvil: applying a sin tome to an item ─────────────────────────────
    @EventHandler
    public void onAnvil(org.bukkit.event.inventory.PrepareAnvilEvent event) {
        // Slot 0 is the item being enchanted and slot 1 is the book.
        org.bukkit.inventory.ItemStack item = event.getInventory().getItem(0);
        org.bukkit.inventory.ItemStack book = event.getInventory().getItem(1);
        // Only enchanted books are read, so a plain book or a second tool in slot 1 is ignored.
        if (item == null || item.getType().isAir() || book == null || book.getType() != Material.ENCHANTED_BOOK) return;

        // As in onSmithing, only the first enchant in values() order counts.
        CustomEnchant found = null;
        for (CustomEnchant ce : CustomEnchant.values()) {
            if (ce.getLevel(book) > 0) {
                found = ce;
                break;
            }
        }
        if (found == null) return;

        // An Omni-Sin awakened item takes any enchant, whatever its target.
        boolean omni = item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(CustomEnchant.OMNI_SIN_KEY, PersistentDataType.BYTE);
        // Without the Omni-Sin marker, the enchant's target must accept the item's material.
        // Otherwise no result is set and vanilla anvil logic stands.
        if (!omni && !found.getTarget().canEnchant(item.getType())) return;

        // The level is read from the book and applied to a clone, so the item in slot 0 stays as
        // it is until the result is taken.
        int level = found.getLevel(book);
        org.bukkit.inventory.ItemStack result = item.clone();
        found.apply(result, level);
        event.setResult(result);
        // A cost of zero leaves the result untakeable, so it is always at least 5 levels.
        event.getInventory().setRepairCost(5 * level);
    }

    // ── Coven Crafting (Robe, Witched Armor, Tome) ────────────────────────────
    @EventHandler
    public void onPrepareCraft(PrepareItemCraftEvent event) {
        // Clears the placeholder result of any of this plugin's recipes before the real result is
        // worked out. If none of the custom cases below match, the grid shows nothing.
        if (event.getRecipe() != null && event.getRecipe() instanceof org.bukkit.Keyed keyed) {
            String key = keyed.getKey().getKey();
            if (key.startsWith("coven_robe_base") || key.startsWith("random_sin_tome_base") || key.startsWith("witched_armor_base")) {
                event.getInventory().setResult(null);
            }
        }

        // Counts the grid contents so the three custom recipes can be told apart by their counts.
        org.bukkit.inventory.ItemStack[] matrix = event.getInventory().getMatrix();
        if (matrix == null) return;

        int covenTokenCount = 0;
        int cursedFabricCount = 0;
        int bookCount = 0;
        int diamondChestplateCount = 0;
        int covenRobeCount = 0;
        org.bukkit.inventory.ItemStack targetArmor = null;
        int totalItems = 0;

        // Each non-air slot counts once, whatever its stack size. The first matching branch
        // decides the bucket, so the order matters. A named Coven Robe is caught before the
        // generic armor test. A diamond chestplate counts toward the robe recipe and is also
        // targetArmor. A leather chestplate without the robe name falls through to targetArmor.
        for (org.bukkit.inventory.ItemStack item : matrix) {
            if (item != null && !item.getType().isAir()) {
                totalItems++;
                // Tokens and fabric must carry their tags. Plain shards or membranes count only
                // toward totalItems and so spoil every recipe below.
                if (item.getType() == org.bukkit.Material.AMETHYST_SHARD && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("sevensins", "coven_token"), PersistentDataType.BYTE)) {
                    covenTokenCount++;
                } else if (item.getType() == org.bukkit.Material.PHANTOM_MEMBRANE && item.hasItemMeta() && item.getItemMeta().getPersistentDataContainer().has(new NamespacedKey("sevensins", "cursed_fabric"), PersistentDataType.BYTE)) {
                    cursedFabricCount++;
                } else if (item.getType() == org.bukkit.Material.BOOK) {
                    bookCount++;
                } else if (item.getType() == org.bukkit.Material.DIAMOND_CHESTPLATE) {
                    diamondChestplateCount++;
                    targetArmor = item;
                } else if (item.getType() == org.bukkit.Material.LEATHER_CHESTPLATE && item.hasItemMeta() && item.getItemMeta().hasDisplayName() && item.getItemMeta().getDisplayName().equals("§5§lCoven Robe")) {
                    covenRobeCount++;
                } else if (item.getType().name().endsWith("_HELMET") || item.getType().name().endsWith("_CHESTPLATE") || item.getType().name().endsWith("_LEGGINGS") || item.getType().name().endsWith("_BOOTS")) {
                    targetArmor = item;
                }
            }
        }
        
        // Custom Witched Armor
        if (totalItems == 2 && covenRobeCount == 1 && targetArmor != null) {
            org.bukkit.inventory.ItemStack result = targetArmor.clone();
            org.bukkit.inventory.meta.ItemMeta meta = result.getItemMeta();
            if (meta != null) {
                org.bukkit.inventory.EquipmentSlotGroup slotGroup = org.bukkit.inventory.EquipmentSlotGroup.CHEST;
                String typeName = targetArmor.getType().name();
                String formattedName = "Armor";
                
                // Picks the slot group so the bonus applies only where the piece is worn. For
                // example, a helmet gives HEAD and the name part Helmet.
                if (typeName.endsWith("_HELMET")) {
                    slotGroup = org.bukkit.inventory.EquipmentSlotGroup.HEAD;
                    formattedName = "Helmet";
                } else if (typeName.endsWith("_CHESTPLATE")) {
                    slotGroup = org.bukkit.inventory.EquipmentSlotGroup.CHEST;
                    formattedName = "Chestplate";
                } else if (typeName.endsWith("_LEGGINGS")) {
                    slotGroup = org.bukkit.inventory.EquipmentSlotGroup.LEGS;
                    formattedName = "Leggings";
                } else if (typeName.endsWith("_BOOTS")) {
                    slotGroup = org.bukkit.inventory.EquipmentSlotGroup.FEET;
                    formattedName = "Boots";
                }
                
                // The text before the first underscore names the material. IRON_HELMET gives Iron,
                // CHAINMAIL_BOOTS gives Chainmail and TURTLE_HELMET gives Turtle.
                String materialPrefix = typeName.split("_")[0].toLowerCase();
                materialPrefix = materialPrefix.substring(0, 1).toUpperCase() + materialPrefix.substring(1);

                meta.displayName(net.kyori.adventure.text.Component.text("§5§lWitched " + materialPrefix + " " + formattedName));
                // Levels above the vanilla maximums are allowed because the third argument lifts
                // the cap.
                meta.addEnchant(org.bukkit.enchantments.Enchantment.PROTECTION, 6, true);
                meta.addEnchant(org.bukkit.enchantments.Enchantment.BLAST_PROTECTION, 6, true);
                meta.addEnchant(org.bukkit.enchantments.Enchantment.UNBREAKING, 5, true);
                meta.addEnchant(org.bukkit.enchantments.Enchantment.MENDING, 1, true);

                // Modifiers set on the meta replace the piece's defaults, so a piece without any
                // of its own first takes over its armor and toughness.
                if (meta.getAttributeModifiers() == null) {
                    // Copies the material's default modifiers for its own equipment slot. Without
                    // this, adding the health and speed modifiers would remove the piece's armor
                    // value.
                    targetArmor.getType().getDefaultAttributeModifiers(targetArmor.getType().getEquipmentSlot()).forEach(meta::addAttributeModifier);
                }
                
                // Remove existing health and speed modifiers before adding new ones
                if (meta.getAttributeModifiers(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH) != null) {
                    // Removes every max-health modifier, so crafting an already witched piece
                    // again does not stack a second +10 health.
                    meta.removeAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH);
                }
                if (meta.getAttributeModifiers(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED) != null) {
                    meta.removeAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED);
                }

                // +10 max health and +0.1 movement speed, counted only in the piece's own slot
                // group. Boots, for example, count only on the feet.
                org.bukkit.attribute.AttributeModifier healthMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "witched_health"), 10.0, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, slotGroup);
                org.bukkit.attribute.AttributeModifier speedMod = new org.bukkit.attribute.AttributeModifier(new org.bukkit.NamespacedKey("sevensins", "witched_speed"), 0.1, org.bukkit.attribute.AttributeModifier.Operation.ADD_NUMBER, slotGroup);
                meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MAX_HEALTH, healthMod);
                meta.addAttributeModifier(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED, speedMod);
                
                java.util.List<net.kyori.adventure.text.Component> lore = meta.hasLore() ? meta.lore() : new java.util.ArrayList<>();
                if(lore != null) {
                    // Adds the marker line at the top, above any existing lore.
                    lore.add(0, net.kyori.adventure.text.Component.text("§5✧ The Witch Factor Awakened ✧").decoration(net.kyori.adventure.text.format.TextDecoration.ITALIC, false));
                    meta.lore(lore);
                }
                result.setItemMeta(meta);
                event.getInventory().setResult(result);
            }
            return;
        }

        // Custom Sin Tome; the roll is kept per player until the craft completes
        if (totalItems == 5 && covenTokenCount == 4 && bookCount == 1) {
            Player player = (Player) event.getView().getPlayer();
            CustomEnchant randomEnchant;
            // Prepare events fire many times while the grid changes. Reusing the stored roll keeps
            // the shown tome the same until a craft clears it in onCraftItem.
            if (pendingTomeRolls.containsKey(player.getUniqueId())) {
                randomEnchant = pendingTomeRolls.get(player.getUniqueId());
            } else {
                CustomEnchant[] enchants = CustomEnchant.values();
                // Picks uniformly from every enchant, whatever its sin. The index is in 0 to
                // length minus 1 because Math.random() is below 1.
                randomEnchant = enchants[(int) (Math.random() * enchants.length)];
                pendingTomeRolls.put(player.getUniqueId(), randomEnchant);
            }
            // The tome is tier 2 where the enchant allows it. An enchant with max level 1 gives
            // tier 1, and the name then has no tier suffix.
            int tier = Math.min(2, randomEnchant.getMaxLevel());
            
            org.bukkit.inventory.ItemStack book = CustomEnchant.createBook(randomEnchant, tier);
            org.bukkit.inventory.meta.ItemMeta meta = book.getItemMeta();
            if (meta != null) {
                meta.displayName(net.kyori.adventure.text.Component.text(randomEnchant.getSin().color() + "✦ Sin Tome: §f" + randomEnchant.getDisplayName() + (tier > 1 ? " §7[Tier " + tier + "]" : "")));
                // This tag is how onCraftItem tells a taken tome craft apart and clears the stored
                // roll.
                meta.getPersistentDataContainer().set(new org.bukkit.NamespacedKey("sevensins", "coven_crafted"), org.bukkit.persistence.PersistentDataType.BYTE, (byte) 1);
                book.setItemMeta(meta);
            }
            event.getInventory().setResult(book);
            return;
        }

        // Coven Robe
        if (totalItems == 9 && cursedFabricCount == 8 && diamondChestplateCount == 1) {
            event.getInventory().setResult(getCovenRobe());
            return;
        }
    }

    // ── Librarian and cartographer trades ──────────────────────────────────
    @EventHandler
    public void onVillagerAcquireTrade(VillagerAcquireTradeEvent event) {
        // Only librarians and cartographers get the sin tome trade. Other professions keep their
        // normal trades.
        if (!(event.getEntity() instanceof Villager villager)) return;

        Villager.Profession prof = villager.getProfession();
        if (prof != Villager.Profession.LIBRARIAN
                && prof != Villager.Profession.CARTOGRAPHER) return;

        // 5% flat chance to inject a random sin tome trade
        if (Math.random() < 0.05) {
            CustomEnchant.Sin[] sins = CustomEnchant.Sin.values();
            // The sin is chosen first, then an enchant within it. Each sin is equally likely
            // however many enchants it has.
            CustomEnchant.Sin randomSin = sins[(int) (Math.random() * sins.length)];
            List<CustomEnchant> enchants = Arrays.stream(CustomEnchant.values())
                    .filter(e -> e.getSin() == randomSin).toList();
            if (enchants.isEmpty()) return;

            CustomEnchant enchant = enchants.get((int) (Math.random() * enchants.size()));
            // Tier 1 or 2 at even odds, capped at the enchant's max level.
            int tier = Math.min(Math.random() < 0.5 ? 1 : 2, enchant.getMaxLevel());
            ItemStack book = CustomEnchant.createBook(enchant, tier);
            // The offer can be used 3 times before it locks.
            MerchantRecipe recipe = new MerchantRecipe(book, 3);
            // Math.random() * 32 truncates to 0 through 31, so the price is 32 to 63 emeralds,
            // plus one book.
            recipe.addIngredient(new ItemStack(Material.EMERALD, 32 + (int)(Math.random() * 32)));
            recipe.addIngredient(new ItemStack(Material.BOOK, 1));

            event.setRecipe(recipe);
        }
    }

    /**
     * Returns the sin of the first set containing the biome, in insertion order. Biomes in no set,
     * such as plains, give null, so callers must handle null.
     */
    public static CustomEnchant.Sin getSinForBiome(Biome biome) {
        for (Map.Entry<Set<Biome>, CustomEnchant.Sin> entry : BIOME_SIN_MAP.entrySet()) {
            if (entry.getKey().contains(biome)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * LinkedHashMap keeps insertion order for the lookup. The sets share no biome, so each biome
     * maps to at most one sin.
     */
    private static final Map<Set<Biome>, CustomEnchant.Sin> BIOME_SIN_MAP = new LinkedHashMap<>();

    static {
        BIOME_SIN_MAP.put(Set.of(Biome.NETHER_WASTES, Biome.BASALT_DELTAS, Biome.SOUL_SAND_VALLEY, Biome.WARPED_FOREST, Biome.CRIMSON_FOREST), CustomEnchant.Sin.WRATH);
        BIOME_SIN_MAP.put(Set.of(Biome.DESERT, Biome.BADLANDS, Biome.WOODED_BADLANDS, Biome.ERODED_BADLANDS), CustomEnchant.Sin.GREED);
        BIOME_SIN_MAP.put(Set.of(Biome.JUNGLE, Biome.BAMBOO_JUNGLE, Biome.SPARSE_JUNGLE), CustomEnchant.Sin.LUST);
        BIOME_SIN_MAP.put(Set.of(Biome.SWAMP, Biome.MANGROVE_SWAMP, Biome.MUSHROOM_FIELDS), CustomEnchant.Sin.GLUTTONY);
        BIOME_SIN_MAP.put(Set.of(Biome.FROZEN_OCEAN, Biome.FROZEN_RIVER, Biome.FROZEN_PEAKS, Biome.SNOWY_PLAINS, Biome.SNOWY_SLOPES, Biome.SNOWY_TAIGA, Biome.SNOWY_BEACH, Biome.ICE_SPIKES, Biome.JAGGED_PEAKS), CustomEnchant.Sin.SLOTH);
        BIOME_SIN_MAP.put(Set.of(Biome.DARK_FOREST, Biome.OLD_GROWTH_BIRCH_FOREST, Biome.OLD_GROWTH_PINE_TAIGA, Biome.OLD_GROWTH_SPRUCE_TAIGA), CustomEnchant.Sin.ENVY);
        // Envy has two entries with different sets as keys, so the second entry adds to the first
        // and does not replace it.
        BIOME_SIN_MAP.put(Set.of(Biome.OCEAN, Biome.DEEP_OCEAN, Biome.DEEP_COLD_OCEAN, Biome.DEEP_FROZEN_OCEAN, Biome.DEEP_LUKEWARM_OCEAN, Biome.COLD_OCEAN, Biome.LUKEWARM_OCEAN), CustomEnchant.Sin.ENVY);
        BIOME_SIN_MAP.put(Set.of(Biome.THE_END, Biome.END_HIGHLANDS, Biome.END_MIDLANDS, Biome.SMALL_END_ISLANDS), CustomEnchant.Sin.PRIDE);
    }

    // ── Helper: drop a random tome of a given sin and tier ────────────────
    private void dropTome(Player player, CustomEnchant.Sin sin, int tier) {
        // Only enchants of the given sin whose max level reaches the tier are eligible. If there
        // are none, nothing is dropped.
        List<CustomEnchant> options = new ArrayList<>();
        for (CustomEnchant ce : CustomEnchant.values()) {
            if (ce.getSin() == sin && ce.getMaxLevel() >= tier) options.add(ce);
        }
        if (options.isEmpty()) return;
        // Each eligible enchant is equally likely to be chosen.
        CustomEnchant chosen = options.get((int)(Math.random() * options.size()));
        ItemStack tome = CustomEnchant.createBook(chosen, tier);
        ItemMeta meta = tome.getItemMeta();
        if (meta != null) {
            meta.displayName(Component.text(sin.color() + "✦ Sin Tome: §f"
                    + chosen.getDisplayName() + (tier > 1 ? " §7[Tier " + tier + "]" : "")));
            tome.setItemMeta(meta);
        }
        // The tome drops at the player's position, not where the mob died, and the level-up sound
        // plays at the same spot.
        player.getWorld().dropItemNaturally(player.getLocation(), tome);
        player.getWorld().playSound(player.getLocation(), org.bukkit.Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.5f);
    }

    // ── Cooldown helpers ───────────────────────────────────────────────────
    private boolean isOnCooldown(Player player, NamespacedKey key) {
        PersistentDataContainer pdc = player.getPersistentDataContainer();
        // A player who never claimed this boss's tome has no entry and is not on cooldown.
        if (!pdc.has(key, PersistentDataType.LONG)) return false;
        long expiry = pdc.getOrDefault(key, PersistentDataType.LONG, 0L);
        // True until the stored expiry passes. After that the next kill claims again and writes a
        // new expiry.
        return System.currentTimeMillis() < expiry;
    }

    private void setCooldown(Player player, NamespacedKey key) {
        // 24 hours in milliseconds is 86,400,000, added to the current time.
        long expiry = System.currentTimeMillis() + (24L * 60 * 60 * 1000);
        player.getPersistentDataContainer().set(key, PersistentDataType.LONG, expiry);
    }

    // ── Crafting completion: clear the pending tome roll ───────────────────
    @EventHandler
    public void onCraftItem(org.bukkit.event.inventory.CraftItemEvent event) {
        // getCurrentItem is the result being taken. Only Coven-crafted tomes carry the
        // coven_crafted tag, so only those clear the stored roll, and the next tome craft then
        // rolls again.
        org.bukkit.inventory.ItemStack result = event.getCurrentItem();
        if (result != null && result.hasItemMeta()) {
            if (result.getItemMeta().getPersistentDataContainer().has(new org.bukkit.NamespacedKey("sevensins", "coven_crafted"), org.bukkit.persistence.PersistentDataType.BYTE)) {
                Player player = (Player) event.getWhoClicked();
                pendingTomeRolls.remove(player.getUniqueId());
            }
        }
    }

}
