/*
 * Tests how players obtain sin tomes and coven items: boss and raider drops, coven crafting
 * recipes, smithing awakenings and tier upgrades, villager trades, anvil application and the
 * biome-to-sin table. Each drop test spawns a mob beside a harness player and kills it as that
 * player. It then sweeps up the nearby item entities, so every kill is judged on its own drops.
 * Random outcomes are checked by looping up to a fixed number of tries and asserting the case
 * turned up at least once. State kept per player, such as the boss cooldown, carries from one call
 * to the next within a test.
 */
package com.pelvitec.deadlysins.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;
import com.pelvitec.deadlysins.registry.CustomEnchant.Sin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.block.Biome;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Villager;
import org.bukkit.event.entity.VillagerAcquireTradeEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.EquipmentSlotGroup;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.MerchantRecipe;
import org.junit.jupiter.api.Test;

class AcquisitionListenerTest {

    /**
     * Shared harness server whose prepareCraft, craft, prepareSmithing, smith and prepareAnvil
     * simulate the crafting, smithing and anvil screens for a player.
     */
    private static final Server S = Harness.server();

    /** Kills a fresh mob 5 blocks off and returns the books that came down, removing them. */
    private static List<ItemStack> kill(Player p, EntityType type) {
        // The mob stands 5 blocks along +X, so a drop that lands at the mob rather than at the
        // killer fails the X check below.
        LivingEntity mob = (LivingEntity) p.getWorld().spawnEntity(p.getLocation().add(5, 0, 0), type);
        // Passing the player as the damager makes the player the killer, which the drop logic
        // reads.
        mob.damage(10000, p);
        List<ItemStack> books = new ArrayList<>();
        // The 8 by 4 by 8 box around the player also covers the mob's spot 5 blocks away, so drops
        // at either place are found.
        for (Entity e : p.getWorld().getNearbyEntities(p.getLocation(), 8, 4, 8)) {
            if (e instanceof Item i) {
                if (i.getItemStack().getType() == Material.ENCHANTED_BOOK) {
                    // Books must lie at the killer's X within 1e-9; a book at the mob's X would be
                    // 5 off.
                    assertEquals(p.getLocation().getX(), i.getLocation().getX(), 1e-9);
                    books.add(i.getItemStack());
                }
                // Every item is removed, not only books, so the next kill starts with no leftover
                // drops.
                i.remove();
            }
        }
        return books;
    }

    /**
     * Returns the first enchant with a level above zero on the item, or null if it has none;
     * callers assume a tome holds a single sin enchant.
     */
    private static CustomEnchant enchantOf(ItemStack book) {
        return Arrays.stream(CustomEnchant.values()).filter(ce -> ce.getLevel(book) > 0).findFirst().orElse(null);
    }

    /**
     * Asserts that the kill dropped exactly one book, at level 2, whose sin is in the allowed set,
     * and returns its enchant.
     */
    private static CustomEnchant tome(Player p, EntityType type, Set<Sin> sins) {
        List<ItemStack> books = kill(p, type);
        assertEquals(1, books.size(), type.name());
        CustomEnchant ce = enchantOf(books.get(0));
        assertEquals(2, ce.getLevel(books.get(0)));
        assertTrue(sins.contains(ce.getSin()), ce.name());
        return ce;
    }

    @Test
    void bossTomesDropAtTheKillerOncePerDayPerPlayer() {
        Player p = Harness.player();
        tome(p, EntityType.WITHER, Set.of(Sin.WRATH, Sin.PRIDE));
        tome(p, EntityType.ELDER_GUARDIAN, Set.of(Sin.GREED));
        tome(p, EntityType.ENDER_DRAGON, Set.of(Sin.PRIDE, Sin.LUST));
        // Each second kill by the same player drops nothing, because the first kill started that
        // player's per-boss cooldown.
        assertTrue(kill(p, EntityType.WITHER).isEmpty());
        assertTrue(kill(p, EntityType.ELDER_GUARDIAN).isEmpty());
        assertTrue(kill(p, EntityType.ENDER_DRAGON).isEmpty());
        // Each refused kill posts one action bar, in the order the bosses were killed.
        assertEquals(List.of("§cWither tome already claimed. 24h cooldown.", "§6Elder Guardian tome already claimed. 24h cooldown.",
                "§5Dragon tome already claimed. 24h cooldown."), p.getActionBars());

        // A second player 1 block away has a cooldown of their own, so their first Wither kill
        // still drops a tome.
        Player other = Harness.playerNear(p, 1);
        tome(other, EntityType.WITHER, Set.of(Sin.WRATH, Sin.PRIDE));
        LivingEntity wither = (LivingEntity) p.getWorld().spawnEntity(other.getLocation(), EntityType.WITHER);
        // This Wither dies with no attacker near a player who has already claimed, and not a
        // single item entity may show up around them.
        wither.damage(10000);
        assertTrue(other.getWorld().getNearbyEntities(other.getLocation(), 8, 4, 8).stream().noneMatch(e -> e instanceof Item));
    }

    @Test
    void pillagersAndEvokersSometimesDropWrathTierOne() {
        Player p = Harness.player();
        for (EntityType type : List.of(EntityType.PILLAGER, EntityType.EVOKER)) {
            List<ItemStack> books = List.of();
            // Up to 2000 kills per type, stopping at the first book. A Vindicator killed in the
            // same round must never drop one, so Vindicators are outside this drop.
            for (int i = 0; i < 2000 && books.isEmpty(); i++) {
                books = kill(p, type);
                assertTrue(kill(p, EntityType.VINDICATOR).isEmpty());
            }
            assertEquals(1, books.size(), type.name());
            CustomEnchant ce = enchantOf(books.get(0));
            assertEquals(Sin.WRATH, ce.getSin());
            assertEquals(1, ce.getLevel(books.get(0)));
        }
    }

    /**
     * Builds a 3 by 3 grid with the middle item at index 4 and a separate clone of the edge item
     * in each of the other eight slots.
     */
    private static ItemStack[] ring(ItemStack edge, ItemStack middle) {
        ItemStack[] grid = new ItemStack[9];
        for (int i = 0; i < 9; i++) grid[i] = i == 4 ? middle : edge.clone();
        return grid;
    }

    /**
     * Four token clones and a plain book in the fifth slot form the tome recipe.
     */
    private static ItemStack[] tomeGrid(ItemStack token) {
        return new ItemStack[] {token.clone(), token.clone(), token.clone(), token.clone(), new ItemStack(Material.BOOK)};
    }

    @Test
    void covenCraftingNeedsTheMarkedItemsAndKeepsTheTomeRoll() {
        Player p = Harness.player();
        ItemStack chest = new ItemStack(Material.DIAMOND_CHESTPLATE);
        // Plain phantom membranes around the chestplate give no result; only the marked cursed
        // fabric counts.
        assertNull(S.prepareCraft(p, ring(new ItemStack(Material.PHANTOM_MEMBRANE), chest)).getResult());
        CraftingInventory robeInv = S.prepareCraft(p, ring(AcquisitionListener.getCursedFabric(), chest));
        ItemStack robe = S.craft(p, robeInv);
        assertEquals(Material.LEATHER_CHESTPLATE, robe.getType());
        assertEquals("§5§lCoven Robe", robe.getItemMeta().getDisplayName());

        ItemStack helmet = new ItemStack(Material.IRON_HELMET);
        // A plain leather chestplate with a helmet yields nothing; the marked Coven Robe is
        // required.
        assertNull(S.prepareCraft(p, new ItemStack(Material.LEATHER_CHESTPLATE), helmet).getResult());
        ItemStack witched = S.prepareCraft(p, robe, helmet).getResult();
        assertEquals(Material.IRON_HELMET, witched.getType());
        assertEquals("§5§lWitched Iron Helmet", witched.getItemMeta().getDisplayName());
        assertEquals(6, witched.getItemMeta().getEnchantLevel(Enchantment.PROTECTION));
        // The max-health modifier is bound to the head slot group, and the armor modifier adds 2.
        assertEquals(EquipmentSlotGroup.HEAD, witched.getItemMeta().getAttributeModifiers(Attribute.GENERIC_MAX_HEALTH).iterator().next().getSlotGroup());
        assertEquals(2, witched.getItemMeta().getAttributeModifiers(Attribute.GENERIC_ARMOR).iterator().next().getAmount(), 1e-9);
        // The same robe recipe works on a chestplate, and the name follows the base item.
        assertEquals("§5§lWitched Diamond Chestplate", S.prepareCraft(p, robe, new ItemStack(Material.DIAMOND_CHESTPLATE)).getResult().getItemMeta().getDisplayName());

        // Amethyst shards in place of coven tokens give no tome.
        assertNull(S.prepareCraft(p, tomeGrid(new ItemStack(Material.AMETHYST_SHARD))).getResult());
        ItemStack token = AcquisitionListener.getCovenToken();
        CustomEnchant first = enchantOf(S.prepareCraft(p, tomeGrid(token)).getResult());
        // Preparing the recipe 30 times without crafting always shows the same enchant at min(2,
        // max level), so the roll is kept until a craft completes.
        for (int i = 0; i < 30; i++) {
            ItemStack r = S.prepareCraft(p, tomeGrid(token)).getResult();
            assertTrue(r.getItemMeta().getDisplayName().contains("Sin Tome: §f" + first.getDisplayName()));
            assertEquals(Math.min(2, first.getMaxLevel()), first.getLevel(r));
        }
        // Crafting a different recipe (the robe) does not use up the kept tome roll.
        S.craft(p, S.prepareCraft(p, ring(AcquisitionListener.getCursedFabric(), chest)));
        assertEquals(Math.min(2, first.getMaxLevel()), first.getLevel(S.prepareCraft(p, tomeGrid(token)).getResult()));

        boolean rerolled = false;
        // Each loop crafts the tome and then prepares a new one; within 200 tries some result must
        // lack the first enchant. The loop exists because a new roll can land on the same enchant
        // again.
        for (int i = 0; i < 200 && !rerolled; i++) {
            CraftingInventory inv = S.prepareCraft(p, tomeGrid(token));
            rerolled = first.getLevel(inv.getResult()) == 0;
            S.craft(p, inv);
        }
        assertTrue(rerolled);
    }

    @Test
    void smithingAwakensOmniSinOnceAndUpgradesTomeTiers() {
        Player p = Harness.player();
        ItemStack dust = AcquisitionListener.getWitchDust();
        ItemStack star = new ItemStack(Material.NETHER_STAR);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // Witch dust, a diamond sword and a nether star awaken the sword, which gains OMNI_SIN_KEY
        // and a first lore line.
        ItemStack awakened = S.prepareSmithing(p, dust, sword, star).getResult();
        assertTrue(awakened.getItemMeta().getPersistentDataContainer().has(CustomEnchant.OMNI_SIN_KEY));
        assertTrue(awakened.getItemMeta().getLore().get(0).contains("Omni-Sin Awakened"));
        // Swapping the star and dust between the template and addition slots still produces a
        // result.
        assertNotNull(S.prepareSmithing(p, star, sword, dust).getResult());
        // An item that is already awakened is refused, so awakening happens only once.
        assertNull(S.prepareSmithing(p, dust, awakened, star).getResult());
        // Plain glowstone dust cannot stand in for witch dust.
        assertNull(S.prepareSmithing(p, new ItemStack(Material.GLOWSTONE_DUST), sword, star).getResult());

        ItemStack t1 = CustomEnchant.createBook(CustomEnchant.BERSERKERS_RAGE, 1);
        p.getInventory().addItem(t1, t1);
        // With a null template, two stacked level-1 books and a star give no result; the upgrade
        // needs three.
        assertNull(S.prepareSmithing(p, null, p.getInventory().getItem(0), star).getResult());
        p.getInventory().addItem(t1);
        assertEquals(3, p.getInventory().getItem(0).getAmount());
        // Three level-1 books plus a star produce a level-2 book.
        assertEquals(2, CustomEnchant.BERSERKERS_RAGE.getLevel(S.smith(p, S.prepareSmithing(p, null, p.getInventory().getItem(0), star.clone()))));
        // All three level-1 books are used up; none remains anywhere in the inventory.
        assertTrue(Arrays.stream(p.getInventory().getContents()).noneMatch(i -> i != null && CustomEnchant.BERSERKERS_RAGE.getLevel(i) == 1));
        p.getInventory().addItem(t1, t1, t1);
        ItemStack stack = p.getInventory().getItem(0);
        // With dust in the template slot, the result is a single item and only one book leaves the
        // stack of three.
        assertEquals(1, S.smith(p, S.prepareSmithing(p, dust, stack, star)).getAmount());
        assertEquals(2, stack.getAmount());
        ItemStack t2 = CustomEnchant.createBook(CustomEnchant.BERSERKERS_RAGE, 2);
        t2.setAmount(3);
        ItemStack netherite = new ItemStack(Material.NETHERITE_INGOT);
        // Three level-2 books plus a netherite ingot give level 3; with two books there is no
        // result.
        assertEquals(3, CustomEnchant.BERSERKERS_RAGE.getLevel(S.prepareSmithing(p, null, t2, netherite).getResult()));
        t2.setAmount(2);
        assertNull(S.prepareSmithing(p, null, t2, netherite).getResult());
        ItemStack monarch = CustomEnchant.createBook(CustomEnchant.SOLITARY_MONARCH, 2);
        monarch.setAmount(3);
        // Three Solitary Monarch level-2 books with netherite are refused, so the tier-three
        // upgrade does not cover every enchant.
        assertNull(S.prepareSmithing(p, null, monarch, netherite).getResult());
    }

    /**
     * Fires a VillagerAcquireTradeEvent through the plugin manager and returns the event's recipe
     * after the listeners run, which may be a replacement.
     */
    private static MerchantRecipe trade(Villager v, MerchantRecipe original) {
        VillagerAcquireTradeEvent event = new VillagerAcquireTradeEvent(v, original);
        Bukkit.getPluginManager().callEvent(event);
        return event.getRecipe();
    }

    @Test
    void librariansAndCartographersSometimesOfferSinTomes() {
        Player p = Harness.player();
        Villager v = (Villager) p.getWorld().spawnEntity(p.getLocation().add(2, 0, 0), EntityType.VILLAGER);
        MerchantRecipe original = new MerchantRecipe(new ItemStack(Material.PAPER), 12);
        for (Villager.Profession prof : List.of(Villager.Profession.LIBRARIAN, Villager.Profession.CARTOGRAPHER)) {
            v.setProfession(prof);
            MerchantRecipe r = original;
            // The comparison is by identity, so a trade only counts once a listener sets a
            // different recipe object; there are up to 2000 tries per profession.
            for (int i = 0; i < 2000 && r == original; i++) r = trade(v, original);
            assertTrue(original != r, prof.name());
            ItemStack result = r.getResult();
            assertEquals(Material.ENCHANTED_BOOK, result.getType());
            assertTrue(enchantOf(result).getLevel(result) <= 2);
            List<ItemStack> in = r.getIngredients();
            assertEquals(Material.EMERALD, in.get(0).getType());
            // The emerald price must fall between 32 and 63 inclusive, and the second ingredient
            // must be exactly one plain book.
            assertTrue(in.get(0).getAmount() >= 32 && in.get(0).getAmount() <= 63);
            assertEquals(new ItemStack(Material.BOOK), in.get(1));
        }
        v.setProfession(Villager.Profession.FARMER);
        // A farmer keeps the original recipe object on all 500 tries.
        for (int i = 0; i < 500; i++) assertSame(original, trade(v, original));
    }

    @Test
    void anvilAppliesTomesOnlyToFittingOrAwakenedItems() {
        Player p = Harness.player();
        ItemStack tome = CustomEnchant.createBook(CustomEnchant.BERSERKERS_RAGE, 2);
        var anvil = S.prepareAnvil(p, new ItemStack(Material.DIAMOND_AXE), tome);
        assertEquals(2, CustomEnchant.BERSERKERS_RAGE.getLevel(anvil.getResult()));
        assertEquals(Material.DIAMOND_AXE, anvil.getResult().getType());
        // Applying the tome on the anvil must cost levels.
        assertTrue(anvil.getRepairCost() > 0);
        ItemStack pick = new ItemStack(Material.DIAMOND_PICKAXE);
        // The tome does not fit a pickaxe, so the anvil shows no result.
        assertNull(S.prepareAnvil(p, pick, tome).getResult());
        // After the same pickaxe is awakened by smithing, the tome applies to it.
        ItemStack omni = S.prepareSmithing(p, AcquisitionListener.getWitchDust(), pick, new ItemStack(Material.NETHER_STAR)).getResult();
        assertEquals(2, CustomEnchant.BERSERKERS_RAGE.getLevel(S.prepareAnvil(p, omni, tome).getResult()));
    }

    @Test
    void biomesMapToTheirSin() {
        // Each sin maps to a space-separated list of biome names.
        Map<Sin, String> listed = Map.of(
                Sin.WRATH, "NETHER_WASTES BASALT_DELTAS SOUL_SAND_VALLEY WARPED_FOREST CRIMSON_FOREST",
                Sin.GREED, "DESERT BADLANDS WOODED_BADLANDS ERODED_BADLANDS",
                Sin.LUST, "JUNGLE BAMBOO_JUNGLE SPARSE_JUNGLE",
                Sin.GLUTTONY, "SWAMP MANGROVE_SWAMP MUSHROOM_FIELDS",
                Sin.SLOTH, "FROZEN_OCEAN FROZEN_RIVER FROZEN_PEAKS SNOWY_PLAINS SNOWY_SLOPES SNOWY_TAIGA SNOWY_BEACH ICE_SPIKES JAGGED_PEAKS",
                Sin.ENVY, "DARK_FOREST OLD_GROWTH_BIRCH_FOREST OLD_GROWTH_PINE_TAIGA OLD_GROWTH_SPRUCE_TAIGA OCEAN DEEP_OCEAN DEEP_COLD_OCEAN "
                        + "DEEP_FROZEN_OCEAN DEEP_LUKEWARM_OCEAN COLD_OCEAN LUKEWARM_OCEAN",
                Sin.PRIDE, "THE_END END_HIGHLANDS END_MIDLANDS SMALL_END_ISLANDS");
        // Every biome is checked: one listed under a sin must map to that sin, and any other must
        // map to null.
        for (Biome b : Biome.values()) {
            Sin expected = listed.entrySet().stream().filter(e -> List.of(e.getValue().split(" ")).contains(b.name()))
                    .map(Map.Entry::getKey).findFirst().orElse(null);
            assertEquals(expected, AcquisitionListener.getSinForBiome(b), b.name());
        }
        assertNull(AcquisitionListener.getSinForBiome(Biome.PLAINS));
    }
}
