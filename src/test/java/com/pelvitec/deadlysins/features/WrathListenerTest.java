/*
 * Exercises the Wrath custom enchants by putting enchanted items on players and driving damage,
 * projectile-hit and movement events through the plugin manager. Each test then reads back health,
 * event damage, potion effects, fire ticks and armour wear. The static helpers build an enchanted
 * item, spawn a victim beside a player, measure health lost, fire a raw attack event and return
 * its final damage, and make an arrow that carries a weapon; WitchSlayerListenerTest reuses them.
 * Several tests rely on state kept between hits, such as stacks, stored damage and cooldowns, so
 * their steps must stay in order.
 */
package com.pelvitec.deadlysins.features;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 19: the Wrath enchants. */
class WrathListenerTest {
    /**
     * Tolerance for comparing doubles with assertEquals.
     */
    static final double EPS = 1e-9;

    /**
     * Returns a new stack of the material with the enchant applied at the given level through
     * CustomEnchant.apply.
     */
    static ItemStack ench(Material m, CustomEnchant e, int level) {
        ItemStack item = new ItemStack(m);
        e.apply(item, level);
        return item;
    }

    /**
     * The offset is added on x and z at the player's own height; the cast assumes the type is a
     * living entity.
     */
    static LivingEntity spawn(Player near, EntityType type, double dx, double dz) {
        return (LivingEntity) near.getWorld().spawnEntity(near.getLocation().add(dx, 0, dz), type);
    }

    /**
     * Measures health lost rather than event damage, so the result includes every listener's
     * change; for example, a victim at 20 that is left at 7 returns 13.
     */
    static double dealt(LivingEntity victim, double amount, Entity source) {
        double before = victim.getHealth();
        victim.damage(amount, source);
        return before - victim.getHealth();
    }

    /**
     * Unlike dealt, this only fires the event and never applies it to health, so the return value
     * is the damage after listeners changed it.
     */
    static double swing(Entity attacker, Entity victim, double amount) {
        EntityDamageByEntityEvent e = new EntityDamageByEntityEvent(attacker, victim, DamageCause.ENTITY_ATTACK, amount);
        Bukkit.getPluginManager().callEvent(e);
        return e.getDamage();
    }

    /**
     * The bow is stored as the arrow's weapon so that listeners can read its enchants; passing
     * null gives an arrow with no weapon.
     */
    static Arrow arrow(Player shooter, ItemStack bow, Location at) {
        Arrow a = (Arrow) shooter.getWorld().spawnEntity(at, EntityType.ARROW);
        a.setShooter(shooter);
        a.setWeapon(bow);
        return a;
    }

    static Player holding(Material m, CustomEnchant e, int level) {
        Player p = Harness.player();
        p.getInventory().setItemInMainHand(ench(m, e, level));
        return p;
    }

    @Test
    void bloodEagleMakesAHitAtTenPercentHealthLethal() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.BLOOD_EAGLE, 1);
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 2, 0);
        z.setHealth(3);
        // At 3 of 20 health the victim is at 15 percent, above the ten percent line, so the 0.5
        // hit passes unchanged.
        assertEquals(0.5, swing(p, z, 0.5), EPS);
        z.setHealth(1.5);
        // At 1.5 health, under 2 (ten percent of 20), the 0.5 hit is raised to 2.5, which is
        // enough to kill; a hit already larger than that stays as it is.
        assertEquals(2.5, swing(p, z, 0.5), EPS);
        assertEquals(20, swing(p, z, 20), EPS);
        z.damage(0.5, p);
        assertTrue(z.isDead());
    }

    @Test
    void berserkersRageLevelTwoAtHalfHealthGivesTwentyPercentCappedAtSixty() {
        Player p = holding(Material.DIAMOND_AXE, CustomEnchant.BERSERKERS_RAGE, 2);
        LivingEntity r = spawn(p, EntityType.RAVAGER, 2, 0);
        assertEquals(10, dealt(r, 10, p), EPS);
        p.setHealth(10);
        // With the player at 10 of 20 health, level 2 adds 20 percent, so 10 becomes 12.
        assertEquals(12, dealt(r, 10, p), EPS);
        p.getInventory().setItemInMainHand(ench(Material.DIAMOND_AXE, CustomEnchant.BERSERKERS_RAGE, 10));
        // At level 10 the bonus would pass the cap, so it is held at sixty percent and 10 becomes
        // 16.
        assertEquals(16, dealt(r, 10, p), EPS);
    }

    @Test
    void siegeBreakerWearsEachArmorPieceThreePerLevelTripledWhenBlocking() {
        Player p = holding(Material.DIAMOND_AXE, CustomEnchant.SIEGE_BREAKER, 2);
        Player v = Harness.playerNear(p, 2);
        v.getInventory().setArmorContents(new ItemStack[] {new ItemStack(Material.DIAMOND_BOOTS),
                new ItemStack(Material.DIAMOND_LEGGINGS), new ItemStack(Material.DIAMOND_CHESTPLATE), new ItemStack(Material.DIAMOND_HELMET)});
        v.damage(1, p);
        // Level 2 wears every armour piece by 3 times 2, which is 6.
        for (ItemStack a : v.getInventory().getArmorContents()) assertEquals(6, a.getItemMeta().getDamage());
        v.setBlocking(true);
        v.damage(1, p);
        // Blocking triples that wear to 18, which is added to the earlier 6 for a total of 24.
        for (ItemStack a : v.getInventory().getArmorContents()) assertEquals(24, a.getItemMeta().getDamage());
    }

    @Test
    void duelistsSpiteAddsEightPercentPerStackPerLevelUpToFiveStacks() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.DUELISTS_SPITE, 2);
        LivingEntity r = spawn(p, EntityType.RAVAGER, 2, 0);
        // Each hit on the same ravager adds a stack worth 8 percent times level 2, or 16 percent,
        // counting the current hit: 11.6, 13.2, 14.8, 16.4, then 18 at five stacks, and the sixth
        // hit stays at 18.
        for (double expected : new double[] {11.6, 13.2, 14.8, 16.4, 18, 18}) assertEquals(expected, dealt(r, 10, p), EPS);
    }

    @Test
    void impalerSometimesSlowsMobsButNeverPlayers() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.IMPALER, 1);
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 2, 0);
        Player v = Harness.playerNear(p, -2);
        // The slow is chance-based, so the sword is swung up to 2000 times until it lands.
        for (int i = 0; i < 2000 && !z.hasPotionEffect(PotionEffectType.SLOWNESS); i++) swing(p, z, 1);
        PotionEffect slow = z.getPotionEffect(PotionEffectType.SLOWNESS);
        assertEquals(10, slow.getAmplifier());
        assertEquals(30, slow.getDuration());
        // 200 swings at a player must never apply the slow.
        for (int i = 0; i < 200; i++) swing(p, v, 1);
        assertFalse(v.hasPotionEffect(PotionEffectType.SLOWNESS));
    }

    @Test
    void vengeanceStrikeStoresDamageTakenUpToTenAndSpendsItDoubledOnOneHit() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.VENGEANCE_STRIKE, 1);
        LivingEntity r = spawn(p, EntityType.RAVAGER, 2, 0);
        assertEquals(10, dealt(r, 10, p), EPS);
        p.damage(4);
        // The 4 damage taken is stored, and the next hit adds it doubled: 10 plus 8 gives 18. The
        // store is then empty, so the following hit is back to 10.
        assertEquals(18, dealt(r, 10, p), EPS);
        assertEquals(10, dealt(r, 10, p), EPS);
        p.damage(6);
        p.damage(6);
        // Two hits of 6 would store 12, but the store is capped at 10, so the bonus spent is 20
        // and 10 becomes 30.
        assertEquals(30, dealt(r, 10, p), EPS);
    }

    @Test
    void mutilationGivesMiningFatigueAndHalfAHeartEachSecond() {
        Player p = holding(Material.DIAMOND_SWORD, CustomEnchant.MUTILATION, 1);
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 2, 0);
        z.damage(1, p);
        assertEquals(new PotionEffect(PotionEffectType.MINING_FATIGUE, 80, 0), z.getPotionEffect(PotionEffectType.MINING_FATIGUE));
        Harness.tick(20);
        // The first hit of 1 left 19; each 20 ticks then removes half a heart, giving 18.5 and
        // then 18.
        assertEquals(18.5, z.getHealth(), EPS);
        Harness.tick(20);
        assertEquals(18, z.getHealth(), EPS);
    }

    @Test
    void hellfireTrebuchetBurnsAndHurtsWhatTheArrowHitFourTimesThenCoolsDown() {
        Player p = Harness.player();
        ItemStack bow = ench(Material.BOW, CustomEnchant.HELLFIRE_TREBUCHET, 1);
        LivingEntity z = spawn(p, EntityType.ZOMBIE, 6, 0);
        for (int i = 0; i < 2; i++) {
            // Two hits are fired back to back before any tick; the checks below expect the result
            // of a single hit.
            Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(arrow(p, bow, z.getLocation().add(0, 1, 0)), z, null));
        }
        Harness.tick(1);
        // After one tick the target has lost 1 health and is burning for at least 39 ticks; after
        // 100 more ticks it has lost 4 in total, while the shooter stays unhurt.
        assertTrue(z.getHealth() == 19 && z.getFireTicks() >= 39);
        Harness.tick(100);
        assertEquals(16, z.getHealth(), EPS);
        assertEquals(20, p.getHealth(), EPS);
    }

    @Test
    void warlordsCryGivesStrengthToTheShooterAndTheTwoNearestPlayers() {
        Player p = Harness.player();
        ItemStack bow = ench(Material.CROSSBOW, CustomEnchant.WARLORDS_CRY, 1);
        Player a = Harness.playerNear(p, 2), b = Harness.playerNear(p, -3), c = Harness.playerNear(p, 4);
        // The target point is 20 blocks away and one below the player's feet, so the arrow hits a
        // block and no entity.
        Location block = p.getLocation().add(20, -1, 0);
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(arrow(p, bow, block), null, block.getBlock()));
        // The shooter and the two nearest players, at 2 and 3 blocks, get Strength at amplifier 0
        // for 100 ticks; the player at 4 blocks gets nothing.
        for (Player buffed : new Player[] {p, a, b}) {
            assertEquals(new PotionEffect(PotionEffectType.STRENGTH, 100, 0), buffed.getPotionEffect(PotionEffectType.STRENGTH));
        }
        assertFalse(c.hasPotionEffect(PotionEffectType.STRENGTH));
        p.removePotionEffect(PotionEffectType.STRENGTH);
        Bukkit.getPluginManager().callEvent(new ProjectileHitEvent(arrow(p, bow, block), null, block.getBlock()));
        assertFalse(p.hasPotionEffect(PotionEffectType.STRENGTH), "15 s cooldown");
    }

    @Test
    void scorchedEarthSetsFireEveryEightBlocksOfSprinting() {
        Player p = Harness.player();
        p.getInventory().setBoots(ench(Material.DIAMOND_BOOTS, CustomEnchant.SCORCHED_EARTH, 1));
        Player walker = Harness.player();
        walker.getInventory().setBoots(ench(Material.DIAMOND_BOOTS, CustomEnchant.SCORCHED_EARTH, 1));
        LivingEntity at8 = spawn(p, EntityType.ZOMBIE, 8, 0), at16 = spawn(p, EntityType.ZOMBIE, 16, 0);
        LivingEntity at4 = spawn(p, EntityType.ZOMBIE, 4, 2.5), walked = spawn(walker, EntityType.ZOMBIE, 8, 0);
        Location start = p.getLocation(), wStart = walker.getLocation();
        p.setFireTicks(100);
        p.setSprinting(true);
        // 32 steps of half a block cover 16 blocks, passing the zombies placed at 8 and 16.
        for (int step = 1; step <= 32; step++) {
            p.moveTo(start.clone().add(step * 0.5, 0, 0));
            walker.moveTo(wStart.clone().add(step * 0.5, 0, 0));
        }
        assertTrue(at8.getFireTicks() >= 40 && at16.getFireTicks() >= 40);
        // The sum is zero only if every term is zero. The sprinter's own 100 fire ticks must be
        // cleared, the zombie at 4 blocks and 2.5 to the side must not burn, and the walker, who
        // never sprints, must ignite nothing.
        assertEquals(0, p.getFireTicks() + at4.getFireTicks() + walked.getFireTicks());
    }
}
