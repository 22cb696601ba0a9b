/*
 * Verifies the combat perks tied to the witch_slayer advancement, using the spawn, dealt, arrow
 * and EPS helpers imported from WrathListenerTest. Before the grant, damage dealt and taken is
 * unchanged. Afterwards, hits on witches, illagers and vexes grow by thirty percent, and magic,
 * poison, wither and dragon breath damage taken shrinks by fifteen percent. The player also
 * refuses new poison and wither effects while still accepting others.
 */
package com.pelvitec.deadlysins.features;

import static com.pelvitec.deadlysins.features.WrathListenerTest.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.logic.AdvancementManager;

import java.util.List;

import org.bukkit.entity.*;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 22: the Witch Slayer perks, granted through AdvancementManager. */
class WitchSlayerListenerTest {
    /**
     * Each test first records an ungranted baseline on a fresh player from Harness.player() and
     * only then grants the advancement through this manager.
     */
    static final AdvancementManager ADV = Harness.plugin().getAdvancementManager();

    @Test
    void slayersDealThirtyPercentMoreToWitchesIllagersAndVexes() {
        Player p = Harness.player();
        LivingEntity witch = spawn(p, EntityType.WITCH, 2, 0);
        assertEquals(10, dealt(witch, 10, p), EPS);
        ADV.grantAdvancement(p, "witch_slayer");
        for (EntityType t : List.of(EntityType.WITCH, EntityType.EVOKER, EntityType.VINDICATOR, EntityType.ILLUSIONER,
                EntityType.PILLAGER, EntityType.VEX)) {
            // 10 damage times 1.3 gives 13 for each listed type; the type name labels any failure.
            assertEquals(13, dealt(spawn(p, t, 2, 0), 10, p), EPS, t.name());
        }
        // A zombie is outside the bonus list, so 10 stays 10.
        assertEquals(10, dealt(spawn(p, EntityType.ZOMBIE, 2, 0), 10, p), EPS);
        // The bonus also applies through an arrow shot by the player with no weapon set: 5 times
        // 1.3 gives 6.5.
        assertEquals(6.5, dealt(witch, 5, arrow(p, null, witch.getLocation())), EPS);
    }

    @Test
    void slayersTakeFifteenPercentLessMagicPoisonWitherAndDragonBreathAndNoPoisonOrWither() {
        Player p = Harness.player();
        // Baseline before the grant: 4 poison damage from 20 health leaves 16, with no reduction.
        p.damage(4, DamageCause.POISON);
        assertEquals(16, p.getHealth(), EPS);
        assertTrue(p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1)));
        ADV.grantAdvancement(p, "witch_slayer");
        for (DamageCause c : List.of(DamageCause.MAGIC, DamageCause.POISON, DamageCause.WITHER, DamageCause.DRAGON_BREATH, DamageCause.FALL)) {
            p.setHealth(20);
            p.damage(4, c);
            // 4 times 0.85 is 3.4, so 20 minus 3.4 leaves 16.6; FALL is the control case that
            // still takes the full 4.
            assertEquals(c == DamageCause.FALL ? 16 : 16.6, p.getHealth(), EPS, c.name());
        }
        p.removePotionEffect(PotionEffectType.POISON);
        // Poison added before the grant is removed first; after the grant a new poison or wither
        // effect is refused, while slowness is still accepted.
        assertFalse(p.addPotionEffect(new PotionEffect(PotionEffectType.POISON, 100, 1)));
        assertFalse(p.addPotionEffect(new PotionEffect(PotionEffectType.WITHER, 100, 1)));
        assertTrue(p.addPotionEffect(new PotionEffect(PotionEffectType.SLOWNESS, 100, 1)));
        assertFalse(p.hasPotionEffect(PotionEffectType.POISON) || p.hasPotionEffect(PotionEffectType.WITHER));
    }
}
