/*
 * Tests the Pride enchants. Each test equips a harness player through helpers statically imported
 * from WrathListenerTest, spawns mobs at offsets around that player, and checks health, velocity,
 * attributes or targets. Timed effects are driven by ticking the harness in 20-tick seconds.
 * told() checks that an enchant announced itself by searching the player's action bars for its
 * name.
 */
package com.pelvitec.deadlysins.features;

import static com.pelvitec.deadlysins.features.WrathListenerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/** Job 20: the Pride enchants. */
class PrideListenerTest {

    static boolean told(Player p, String text) {
        return p.getActionBars().stream().anyMatch(s -> s.contains(text));
    }

    @Test
    void regalPresencePushesNearbyMobsAwayEachSecond() {
        Player p = Harness.player();
        p.getInventory().setChestplate(ench(Material.DIAMOND_CHESTPLATE, CustomEnchant.REGAL_PRESENCE, 1));
        LivingEntity near = spawn(p, EntityType.ZOMBIE, 1, 0), far = spawn(p, EntityType.ZOMBIE, 0, 5);
        Harness.tick(20);
        // A zombie 1 block along +X is pushed 0.3 per second, and its velocity builds to 0.6 after
        // two seconds. The zombie 5 blocks away is never moved.
        assertEquals(new org.bukkit.util.Vector(0.3, 0, 0), near.getVelocity());
        Harness.tick(20);
        assertEquals(0.6, near.getVelocity().getX(), EPS);
        assertEquals(0, far.getVelocity().length(), EPS);
    }

    @Test
    void unbowedGivesFullKnockbackResistanceWhileWorn() {
        Player p = Harness.player();
        p.getInventory().setChestplate(ench(Material.DIAMOND_CHESTPLATE, CustomEnchant.UNBOWED, 1));
        Harness.tick(20);
        // Base knockback resistance is 1 while the chestplate is worn and drops back to 0 on the
        // next check after it is replaced.
        assertEquals(1, p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getBaseValue(), EPS);
        p.getInventory().setChestplate(new ItemStack(Material.DIAMOND_CHESTPLATE));
        Harness.tick(20);
        assertEquals(0, p.getAttribute(Attribute.GENERIC_KNOCKBACK_RESISTANCE).getBaseValue(), EPS);
    }

    @Test
    void crownOfThornsReflectsFivePercentOfTheAttackersMaxHealthCappedAtFour() {
        Player p = Harness.player();
        p.getInventory().setHelmet(ench(Material.DIAMOND_HELMET, CustomEnchant.CROWN_OF_THORNS, 3));
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 1, 0), r = spawn(p, EntityType.RAVAGER, -1, 0);
        Player q = Harness.playerNear(p, 0.5);
        p.damage(1, z);
        p.damage(1, r);
        p.damage(1, q);
        // Each attacker takes 5% of its own max health, capped at 4. Zombie: 20 × 0.05 = 1,
        // leaving 19. Ravager: 100 × 0.05 = 5, capped to 4, leaving 96. Player: 20 becomes 19. The
        // wearer took three hits of 1, going from 20 to 17.
        assertEquals(List.of(19.0, 96.0, 19.0, 17.0), List.of(z.getHealth(), r.getHealth(), q.getHealth(), p.getHealth()));
        assertTrue(told(q, "Crown of Thorns"));
    }

    @Test
    void arrogantParryDeflectsTenPercentPerLevelOnlyWhileBlocking() {
        Player p = Harness.player();
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 1, 0);
        p.getInventory().setItemInOffHand(ench(Material.SHIELD, CustomEnchant.ARROGANT_PARRY, 10));
        p.setBlocking(true);
        // Level 10 gives a 100% parry chance, so all 20 swings deal 0.
        for (int i = 0; i < 20; i++) assertEquals(0, swing(z, p, 5), EPS);
        assertTrue(told(p, "Arrogant Parry"));
        p.getInventory().setItemInOffHand(ench(Material.SHIELD, CustomEnchant.ARROGANT_PARRY, 3));
        int parried = 0;
        for (int i = 0; i < 300; i++) if (swing(z, p, 5) == 0) parried++;
        // Level 3 gives 30%, about 90 of 300 swings; the 40 to 140 range leaves room for chance.
        assertTrue(parried >= 40 && parried <= 140, "parried " + parried + " of 300");
        p.getInventory().setItemInOffHand(ench(Material.SHIELD, CustomEnchant.ARROGANT_PARRY, 10));
        p.setBlocking(false);
        // Without blocking, even level 10 lets the full 5 through.
        assertEquals(5, swing(z, p, 5), EPS);
    }

    @Test
    void solitaryMonarchAddsTwentyFivePercentPerLevelOnlyWhenAlone() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.SOLITARY_MONARCH, 2);
        LivingEntity r = spawn(p, EntityType.RAVAGER, 2, 0);
        // Level 2 adds 50%, so 10 becomes 15.
        assertEquals(15, dealt(r, 10, p), EPS);
        assertTrue(told(p, "Solitary Monarch"));
        Harness.playerNear(p, 12);
        // Another player 12 blocks away is enough to count as company, which removes the bonus.
        assertEquals(10, dealt(r, 10, p), EPS);
    }

    @Test
    void championsChallengeMakesTheHitMobTargetTheAttackerWithACooldown() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.CHAMPIONS_CHALLENGE, 1);
        Player q = Harness.playerNear(p, 2);
        Mob first = (Mob) spawn(p, EntityType.ZOMBIE, 2, 2), second = (Mob) spawn(p, EntityType.ZOMBIE, -2, 2);
        // Hitting the player q first does not use the ability up, because the zombie hit right
        // after is still taunted. The second zombie, hit within the cooldown, gets no target.
        q.damage(1, p);
        first.damage(1, p);
        assertSame(p, first.getTarget());
        assertTrue(told(p, "Champion's Challenge"));
        second.damage(1, p);
        assertNull(second.getTarget());
    }

    @Test
    void sovereignsReachAddsItsLevelWhenTheReachFindsAnotherTarget() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.SOVEREIGNS_REACH, 2); // faces +Z
        // The zombie at 2 blocks along +Z lies in the facing direction and is the other target the
        // reach finds, so the level-2 bonus takes 10 to 12.
        spawn(p, EntityType.ZOMBIE, 0, 2);
        LivingEntity v = spawn(p, EntityType.RAVAGER, 3, 0);
        assertEquals(12, dealt(v, 10, p), EPS);
        assertEquals(10, dealt(v, 10, p), EPS); // 500 ms cooldown
        Player q = holding(Material.DIAMOND_SWORD, CustomEnchant.SOVEREIGNS_REACH, 2);
        // A fresh holder with no other mob in front gets no bonus.
        assertEquals(10, dealt(spawn(q, EntityType.RAVAGER, 3, 0), 10, q), EPS);
    }

    @Test
    void gildedExecutionAddsItsLevelAtFourHealthOrLess() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.GILDED_EXECUTION, 3);
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 2, 0);
        z.setHealth(4.5);
        // At 4.5 health there is no bonus; at exactly 4 the level-3 bonus takes 1 to 4.
        assertEquals(1, swing(p, z, 1), EPS);
        z.setHealth(4);
        assertEquals(4, swing(p, z, 1), EPS);
    }

    @Test
    void royalDecreeStrikesTheVictimAndBystandersForAThirdOfFourPerLevel() {
        Player p = Harness.player();
        ItemStack bow = ench(Material.BOW, CustomEnchant.ROYAL_DECREE, 2);
        LivingEntity v = spawn(p, EntityType.ZOMBIE, 10, 0), by = spawn(p, EntityType.ZOMBIE, 12, 0), far = spawn(p, EntityType.ZOMBIE, 16, 0);
        int strikes = p.getWorld().getLightningEffects().size();
        v.damage(5, arrow(p, bow, v.getLocation()));
        // Level 2 yields 4 × 2 = 8, and a third of it, 8/3, hits the victim and the bystander 2
        // blocks away. The zombie 6 blocks away is untouched, and exactly one lightning effect is
        // added.
        assertEquals(20 - 5 - 8.0 / 3, v.getHealth(), EPS);
        assertEquals(20 - 8.0 / 3, by.getHealth(), EPS);
        assertEquals(20, far.getHealth(), EPS);
        assertEquals(strikes + 1, p.getWorld().getLightningEffects().size());
        assertTrue(told(p, "Royal Decree"));
        v.damage(5, arrow(p, bow, v.getLocation())); // 8 s cooldown
        assertEquals(20 - 10 - 8.0 / 3, v.getHealth(), EPS);
        Player melee = holding(Material.BOW, CustomEnchant.ROYAL_DECREE, 3);
        // Holding the bow in melee triggers nothing, so only arrows count.
        assertEquals(1, dealt(spawn(melee, EntityType.ZOMBIE, 2, 0), 1, melee), EPS);
    }

    @Test
    void kingsResurgenceCancelsALethalHitAndRevivesAtThirtyPercentOnceInTenMinutes() {
        Player p = Harness.player();
        p.getInventory().setHelmet(ench(Material.DIAMOND_HELMET, CustomEnchant.KINGS_RESURGENCE, 1));
        Player witness = Harness.playerNear(p, 10);
        int totems = p.getWorld().getSoundCount(Sound.ITEM_TOTEM_USE);
        // A non-lethal hit goes through normally, taking 20 to 15.
        p.damage(5);
        assertEquals(15, p.getHealth(), EPS);
        p.damage(25);
        assertFalse(p.isDead());
        // Revival sets health to 30% of 20, which is 6.
        assertEquals(6, p.getHealth(), EPS);
        assertEquals(totems + 1, p.getWorld().getSoundCount(Sound.ITEM_TOTEM_USE));
        assertTrue(told(p, "KING'S RESURGENCE"));
        for (Player seen : new Player[] {p, witness}) {
            assertTrue(seen.getMessages().stream().anyMatch(s -> s.contains(p.getName() + " §6invoked King's Resurgence!")));
        }
        // A second lethal hit inside the ten-minute window kills.
        p.damage(25);
        assertTrue(p.isDead());
        // Lethal only once a weapon bonus is added: 2 + 3 from Gilded Execution against 4 HP.
        Player king = holding(Material.DIAMOND_SWORD, CustomEnchant.GILDED_EXECUTION, 3), v = Harness.playerNear(king, 2);
        v.getInventory().setHelmet(ench(Material.DIAMOND_HELMET, CustomEnchant.KINGS_RESURGENCE, 1));
        v.setHealth(4);
        v.damage(2, king);
        assertEquals(6, v.getHealth(), EPS);
    }
}
