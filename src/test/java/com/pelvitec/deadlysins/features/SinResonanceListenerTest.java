/*
 * Tests Sin Resonance: a full set of four armour pieces sharing one sin's enchant. It reads the
 * SinResonanceListener instance registered with the harness plugin manager, so it can ask for the
 * detected sin. After each 20-tick check the set's effect is applied or removed. Titles mentioning
 * "Resonance" serve as the announcement count.
 */
package com.pelvitec.deadlysins.features;

import static com.pelvitec.deadlysins.features.WrathListenerTest.EPS;
import static com.pelvitec.deadlysins.features.WrathListenerTest.ench;
import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.registry.CustomEnchant;
import com.pelvitec.deadlysins.registry.CustomEnchant.Sin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

/** Job 21: Sin Resonance. */
class SinResonanceListenerTest {
    /**
     * Fails at class load with an exception if no SinResonanceListener is registered.
     */
    static final SinResonanceListener LISTENER = (SinResonanceListener) Harness.server().getPluginManager().getListeners()
            .stream().filter(l -> l instanceof SinResonanceListener).findFirst().orElseThrow();

    static Player wearing(CustomEnchant e) {
        Player p = Harness.player();
        wear(p, e);
        return p;
    }

    static void wear(Player p, CustomEnchant e) {
        // Boots, leggings, chestplate and helmet, each diamond and each carrying the same enchant
        // at level 1.
        p.getInventory().setArmorContents(new ItemStack[] {ench(Material.DIAMOND_BOOTS, e, 1), ench(Material.DIAMOND_LEGGINGS, e, 1),
                ench(Material.DIAMOND_CHESTPLATE, e, 1), ench(Material.DIAMOND_HELMET, e, 1)});
    }

    static long titles(Player p) {
        return p.getTitles().stream().filter(t -> PlainTextComponentSerializer.plainText().serialize(t.title()).contains("Resonance")).count();
    }

    @Test
    void aSetGainedAndBrokenTurnsItsModifierOnAndOff() {
        // Columns: enchant, sin, attribute, value without the set, value with it. Wrath raises
        // attack 1 to 1.05, Pride raises armor 0 to 1, Envy raises speed 0.1 to 0.105.
        Object[][] cases = {
                {CustomEnchant.DUELISTS_SPITE, Sin.WRATH, Attribute.GENERIC_ATTACK_DAMAGE, 1.0, 1.05},
                {CustomEnchant.GILDED_EXECUTION, Sin.PRIDE, Attribute.GENERIC_ARMOR, 0.0, 1.0},
                {CustomEnchant.COVETOUS_GAZE, Sin.ENVY, Attribute.GENERIC_MOVEMENT_SPEED, 0.1, 0.105}};
        for (Object[] c : cases) {
            Player p = wearing((CustomEnchant) c[0]);
            AttributeInstance attr = p.getAttribute((Attribute) c[2]);
            assertEquals((double) c[3], attr.getValue(), EPS);
            Harness.tick(20);
            assertTrue(LISTENER.hasResonance(p, (Sin) c[1]));
            assertEquals((double) c[4], attr.getValue(), EPS, c[1] + " on");
            p.getInventory().setBoots(new ItemStack(Material.DIAMOND_BOOTS));
            Harness.tick(20);
            // Once plain boots break the set, hasResonance with null must be true, so null stands
            // for no resonance.
            assertTrue(LISTENER.hasResonance(p, null));
            assertEquals((double) c[3], attr.getValue(), EPS, c[1] + " off");
            wear(p, (CustomEnchant) c[0]);
            Harness.tick(20);
            assertEquals((double) c[4], attr.getValue(), EPS, c[1] + " on again");
        }
    }

    @Test
    void changingSinsSwapsTheModifiersAndMixedPiecesGiveNothing() {
        Player p = wearing(CustomEnchant.DUELISTS_SPITE);
        Harness.tick(20);
        wear(p, CustomEnchant.GILDED_EXECUTION);
        Harness.tick(20);
        assertTrue(LISTENER.hasResonance(p, Sin.PRIDE));
        // Switching to the Pride set drops Wrath's attack bonus back to 1 while adding Pride's
        // armor point.
        assertEquals(1, p.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue(), EPS);
        assertEquals(1, p.getAttribute(Attribute.GENERIC_ARMOR).getValue(), EPS);
        p.getInventory().setHelmet(ench(Material.DIAMOND_HELMET, CustomEnchant.BLOOD_EAGLE, 1));
        Harness.tick(20);
        // One mismatched helmet leaves no resonance and takes the armor bonus away.
        assertNull(LISTENER.detectResonance(p));
        assertEquals(0, p.getAttribute(Attribute.GENERIC_ARMOR).getValue(), EPS);
        // Exactly two Resonance titles appear across the gain, the switch and the break.
        assertEquals(2, titles(p));
    }

    @Test
    void gluttonySetRestoresOneSaturationASecondUpToTwenty() {
        Player p = wearing(CustomEnchant.INSATIABLE_HUNGER);
        p.setSaturation(18.5f);
        Harness.tick(20);
        // One saturation per second: 18.5 becomes 19.5, then two more seconds stop at the cap of
        // 20.
        assertEquals(19.5f, p.getSaturation(), 1e-6);
        Harness.tick(40);
        assertEquals(20f, p.getSaturation(), 1e-6);
        p.setSaturation(3);
        p.getInventory().setChestplate(null);
        Harness.tick(40);
        // With the chestplate removed, saturation stays at 3 over two seconds.
        assertEquals(3f, p.getSaturation(), 1e-6);
    }

    @Test
    void slothSetKeepsSlowFallingOnWhileWorn() {
        Player p = wearing(CustomEnchant.IDLE_REPOSE);
        Harness.tick(20);
        for (int second = 0; second < 5; second++, Harness.tick(20)) {
            PotionEffect fall = p.getPotionEffect(PotionEffectType.SLOW_FALLING);
            // Each second the effect must be present at amplifier 0, ambient and without
            // particles.
            assertTrue(fall != null && fall.getAmplifier() == 0 && fall.isAmbient() && !fall.hasParticles(), "second " + second);
        }
        p.getInventory().setBoots(null);
        Harness.tick(60);
        // Within three seconds of the boots coming off, slow falling is gone.
        assertFalse(p.hasPotionEffect(PotionEffectType.SLOW_FALLING));
    }

    @Test
    void resonanceIsAnnouncedOnceToTheWearerAndToPlayersWithinTwenty() {
        Player p = wearing(CustomEnchant.INSATIABLE_HUNGER);
        Player near = Harness.playerNear(p, 10), far = Harness.playerNear(p, 40);
        Harness.tick(100);
        // Across five checks the wearer gets one title only, so the announcement happens once per
        // set gained.
        assertEquals(1, titles(p));
        String line = p.getName() + " §7has achieved §fGluttony §7Resonance!";
        assertEquals(1, near.getMessages().stream().filter(s -> s.contains(line)).count());
        // The player 10 blocks away gets the chat line once. The one 40 blocks away gets nothing,
        // and the wearer gets no chat line.
        assertTrue(far.getMessages().isEmpty() && p.getMessages().isEmpty());
    }
}
