/*
 * Checks the enchant particle visuals by counting the particles each world has drawn and by
 * advancing the server clock with Harness.tick. Each test draws into a fresh world from world(),
 * so counts from one test or enchant never mix with another's. The tests check that each visual
 * draws and then stops, which entities it hits, the exact aura and burst counts, the repeating
 * task on an equipped player, and the siphon drawn after a hit.
 */
package com.pelvitec.deadlysins.utils;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;

import java.util.*;

import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/** Job 23: visuals through VisualUtil, AnimeAnimationEngine and GeometricRenderer, each in a world of its own. */
class VisualUtilTest {
    static final Server SERVER = Harness.server();

    static World world() {
        // The name takes the current world count, so successive calls give v0, v1 and so on, which
        // stay distinct only because each new world is added to the list on the next line.
        World w = new World(SERVER, "v" + SERVER.getWorlds().size());
        SERVER.getWorlds().add(w);
        return w;
    }

    static int drawn(World w) {
        // Summing over every Particle constant keeps the count independent of which kinds a visual
        // happens to use.
        return Arrays.stream(Particle.values()).mapToInt(w::getParticleCount).sum();
    }

    static Player at(World w, double x, double y, double z) {
        Player p = new Player(w, new Location(w, x, y, z), w.getName(), UUID.randomUUID());
        w.addEntity(p);
        return p;
    }

    @ParameterizedTest
    @EnumSource(CustomEnchant.class)
    void eachEnchantsVisualIsDrawnEndsAndHitsANearbyEntityOnce(CustomEnchant e) {
        World w = world();
        Location loc = new Location(w, 0.5, 66, 0.5);
        Vector dir = new Vector(1, 0, 0);
        Player attacker = at(w, 0.5, 65, 0.5);
        // SOVEREIGNS_REACH gets its target 7 blocks further along dir and one block down; every
        // other enchant's target sits 1.5 blocks off in z, one block down.
        Entity near = w.spawnEntity(e == CustomEnchant.SOVEREIGNS_REACH ? loc.clone().add(7.5, -1, 0) : loc.clone().add(0, -1, 1.5), EntityType.ZOMBIE);
        // This zombie, 40 blocks away, must never reach the hit callback, since the assertion on
        // hits allows only the near one.
        w.spawnEntity(loc.clone().add(0, -1, 40), EntityType.ZOMBIE);
        List<Entity> hits = new ArrayList<>();
        VisualUtil.playVisual(loc, dir, e, 1.0, attacker, hits::add);
        int atOnce = drawn(w);
        Harness.tick(40);
        int after = drawn(w);
        // These visuals must draw everything on the first call, so the count after 40 ticks equals
        // the first, nonzero count; every other visual must add particles within those ticks.
        boolean oneShot = EnumSet.of(CustomEnchant.DUELISTS_SPITE, CustomEnchant.WARLORDS_CRY, CustomEnchant.REGAL_PRESENCE,
                CustomEnchant.UNBOWED, CustomEnchant.SOLITARY_MONARCH, CustomEnchant.MIDAS_TOUCH).contains(e);
        assertTrue(oneShot ? atOnce > 0 && after == atOnce : after > atOnce, atOnce + " -> " + after);
        Harness.tick(40);
        // A count unchanged over the next 40 ticks shows that the animation has ended.
        assertEquals(after, drawn(w), "still drawing");
        assertEquals(List.of(near), hits);
        // playVisual must leave the caller's direction vector unchanged.
        assertEquals(new Vector(1, 0, 0), dir);
    }

    @Test
    void resonanceAuraAndBurstAndTheirTask() {
        World w = world();
        Player p = at(w, 0.5, 65, 0.5);
        Entity z = w.spawnEntity(new Location(w, 1.5, 65, 0.5), EntityType.ZOMBIE);
        VisualUtil.playResonanceAura(p, CustomEnchant.Sin.SLOTH);
        assertEquals(12, w.getParticleCount(Particle.DUST));
        VisualUtil.playResonanceBurst(p, CustomEnchant.Sin.WRATH);
        assertEquals(12 + 30, w.getParticleCount(Particle.DUST));
        // The burst adds 30 DUST and 29 END_ROD particles, and the zombie one block away still has
        // 20 health afterward.
        assertEquals(28 + 1, w.getParticleCount(Particle.END_ROD));
        assertEquals(20, ((LivingEntity) z).getHealth());

        Player q = Harness.player();
        World main = q.getWorld();
        // Four boots carrying MIDAS_TOUCH go into slots 36 to 39 of the harness player, whose
        // world is shared rather than fresh, so the checks below compare counts before and after
        // each wait.
        for (int slot = 36; slot < 40; slot++) {
            ItemStack piece = new ItemStack(Material.DIAMOND_BOOTS);
            CustomEnchant.MIDAS_TOUCH.apply(piece, 1);
            q.getInventory().setItem(slot, piece);
        }
        int rods = main.getParticleCount(Particle.END_ROD);
        Harness.tick(20);
        // At least 29 new END_ROD particles within 20 ticks shows that a burst ran.
        assertTrue(main.getParticleCount(Particle.END_ROD) >= rods + 29, "no burst");
        boolean aura = false;
        // Polls in 20-tick steps, up to 60 of them, until one step adds an aura's 12 DUST
        // particles.
        for (int s = 0; s < 60 && !aura; s++) {
            int dust = main.getParticleCount(Particle.DUST);
            Harness.tick(20);
            aura = main.getParticleCount(Particle.DUST) >= dust + 12;
        }
        assertTrue(aura, "no aura in 60 s");
    }

    @Test
    void aMutilatingHitDrawsTheSoulSiphonOverTheNextTicks() {
        World w = world();
        Player p = at(w, 0.5, 65, 0.5);
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        CustomEnchant.MUTILATION.apply(sword, 1);
        p.getInventory().setItemInMainHand(sword);
        ((LivingEntity) w.spawnEntity(new Location(w, 2.5, 65, 0.5), EntityType.ZOMBIE)).damage(1, p);
        int atOnce = w.getParticleCount(Particle.DAMAGE_INDICATOR);
        Harness.tick(5);
        // A higher DAMAGE_INDICATOR count 5 ticks after the hit than right after it shows the
        // siphon keeps drawing on later ticks.
        assertTrue(w.getParticleCount(Particle.DAMAGE_INDICATOR) > atOnce);
    }
}
