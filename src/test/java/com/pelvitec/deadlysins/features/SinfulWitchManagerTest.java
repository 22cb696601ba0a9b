/*
 * Tests the Sinful Witch: how a vanilla raid's seventh wave becomes her, her fight, her drops, and
 * the loot of coven raiders. around() keeps valid entities within a radius by squared distance,
 * and witches() picks out entities carrying the byte flag under SINFUL_WITCH_KEY. Raid tests
 * depend on call order, since whether a raid is still running decides whether a new raid may get a
 * witch.
 */
package com.pelvitec.deadlysins.features;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.features.raids.ActiveRaid;
import com.pelvitec.deadlysins.features.raids.types.SinfulWitchRaidDefinition;

import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Raid;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Raider;
import org.bukkit.entity.Witch;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;

class SinfulWitchManagerTest {
    private final SinfulWitchManager wm = Harness.plugin().getSinfulWitchManager();

    private static Stream<Entity> around(Location l, double r) {
        return l.getWorld().getEntities().stream().filter(e -> e.isValid() && e.getLocation().distanceSquared(l) < r * r);
    }

    private static List<Entity> witches(Location l) {
        return around(l, 40).filter(e -> e.getPersistentDataContainer().has(SinfulWitchManager.SINFUL_WITCH_KEY, PersistentDataType.BYTE)).toList();
    }

    /**
     * Spawns seven waves and returns only the last one.
     */
    private static List<Raider> sevenWaves(Raid raid) {
        List<Raider> wave = null;
        for (int i = 0; i < 7; i++) wave = raid.spawnNextWave();
        return wave;
    }

    @Test
    void aVanillaRaidsSeventhWaveBecomesOneSinfulWitchOncePerRaid() {
        Player p = Harness.player();
        Location c = p.getLocation().add(10, 0, 0);
        Raid first = new Raid(c);
        // The seventh wave's raiders are all removed, and one tagged witch takes their place.
        assertTrue(sevenWaves(first).stream().noneMatch(Entity::isValid));
        assertEquals(1, witches(c).size());
        assertTrue(p.getMessages().get(p.getMessages().size() - 1).contains("Sinful Witch §dhas joined the raid!"));
        // An eighth wave of the same raid adds no second witch.
        first.spawnNextWave();
        // A second raid run while the first is still active keeps its seventh wave, and no witch
        // is added.
        assertTrue(sevenWaves(new Raid(c)).stream().allMatch(Entity::isValid));
        assertEquals(1, witches(c).size());
        // After the first raid finishes, a new raid gets a witch again, and stopping a raid frees
        // the next one in the same way.
        first.finish(List.of(p));
        Raid third = new Raid(c);
        sevenWaves(third);
        assertEquals(2, witches(c).size());
        third.stop();
        sevenWaves(new Raid(c));
        assertEquals(3, witches(c).size());
        around(c, 40).filter(e -> e instanceof LivingEntity && !(e instanceof Player)).forEach(Entity::remove);
    }

    @Test
    void theSinfulWitchFightsByHealthPhaseAndEvadesMeleeHits() {
        Player p = Harness.player();
        World w = p.getWorld();
        p.setGameMode(GameMode.CREATIVE);
        Witch witch = wm.spawnSinfulWitch(p.getLocation().add(3, 0, 0));
        // She spawns with 150 health and max health, a follow range of 64 and a glow, and joins
        // the sinful_coven team under her UUID string.
        assertEquals(150.0, witch.getHealth());
        assertEquals(150.0, witch.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue());
        assertEquals(64.0, witch.getAttribute(Attribute.GENERIC_FOLLOW_RANGE).getValue());
        assertTrue(witch.isGlowing());
        assertTrue(Harness.server().getScoreboardManager().getMainScoreboard().getTeam("sinful_coven").hasEntry(witch.getUniqueId().toString()));
        Location spot = witch.getLocation();
        // For 200 ticks a creative-mode player is never targeted, and she does not move.
        Harness.tick(200);
        assertNull(witch.getTarget());
        assertEquals(spot, witch.getLocation());
        p.setGameMode(GameMode.SURVIVAL);
        Harness.tick(40);
        assertSame(p, witch.getTarget());

        boolean blind = false, teleported = false;
        // Above the later phase threshold, blindness and the "Look behind you..." teleport
        // subtitle must both appear within 20000 ticks. Wither never appears in that stretch.
        for (int t = 0; t < 20000 && !(blind && teleported); t++) {
            Harness.tick(1);
            blind |= p.hasPotionEffect(PotionEffectType.BLINDNESS);
            teleported |= p.getTitles().stream().anyMatch(x -> x.subtitle().toString().contains("Look behind you..."));
            assertFalse(p.hasPotionEffect(PotionEffectType.WITHER));
        }
        assertTrue(blind && teleported);
        // No vexes or evoker fangs exist around the player after the first phase.
        assertEquals(0, around(p.getLocation(), 40).filter(e -> e.getType() == EntityType.VEX || e.getType() == EntityType.EVOKER_FANGS).count());

        // At 60 of 150 health (40%) the later phase adds vexes, fangs and wither, all within 30000
        // ticks.
        witch.setHealth(60);
        boolean vexes = false, fangs = false, wither = false;
        for (int t = 0; t < 30000 && !(vexes && fangs && wither); t++) {
            Harness.tick(1);
            vexes |= around(witch.getLocation(), 20).anyMatch(e -> e.getType() == EntityType.VEX);
            fangs |= around(witch.getLocation(), 20).anyMatch(e -> e.getType() == EntityType.EVOKER_FANGS);
            wither |= p.hasPotionEffect(PotionEffectType.WITHER);
        }
        assertTrue(vexes && fangs && wither);

        witch.teleport(p.getLocation().add(10, 0, 0));
        spot = witch.getLocation();
        Arrow arrow = (Arrow) w.spawnEntity(p.getLocation(), EntityType.ARROW);
        arrow.setShooter(p);
        // A hundred arrow hits never move her, so only melee hits trigger the evasion.
        for (int i = 0; i < 100; i++) witch.damage(0.1, arrow);
        assertEquals(spot, witch.getLocation());
        // Within 100 melee hits she jumps to exactly 2 blocks toward -Z from the player.
        for (int i = 0; i < 100 && witch.getLocation().equals(spot); i++) witch.damage(0.1, p);
        assertEquals(p.getLocation().add(0, 0, -2), witch.getLocation());
        around(p.getLocation(), 60).filter(e -> e instanceof LivingEntity && !(e instanceof Player)).forEach(Entity::remove);
    }

    @Test
    void theSinfulWitchDropsGlowingDustWithABeamAndTellsHerKiller() {
        Player p = Harness.player();
        World w = p.getWorld();
        Location at = p.getLocation().add(4, 0, 0);
        // Killing her as the player announces her defeat to that player.
        wm.spawnSinfulWitch(at).damage(1e9, p);
        assertEquals("§5✦ §dThe Sinful Witch has been defeated! The dust settles...", p.getMessages().get(p.getMessages().size() - 1));
        Item dust = (Item) around(at, 5).filter(e -> e instanceof Item i && i.getItemStack().isSimilar(AcquisitionListener.getWitchDust())).findFirst().orElseThrow();
        assertTrue(dust.isGlowing());
        // END_ROD particles are counted over 10 ticks while the dust lies on the ground. After
        // pickup the count over the same span must be lower.
        int before = w.getParticleCount(Particle.END_ROD);
        Harness.tick(10);
        int lying = w.getParticleCount(Particle.END_ROD) - before;
        assertTrue(p.pickUp(dust));
        before = w.getParticleCount(Particle.END_ROD);
        Harness.tick(10);
        assertTrue(w.getParticleCount(Particle.END_ROD) - before < lying);

        String raidId = UUID.randomUUID().toString();
        Witch tagged = wm.spawnSinfulWitch(at);
        tagged.getPersistentDataContainer().set(ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING, raidId);
        int messages = p.getMessages().size();
        // Killing a raid-tagged witch with no attacker adds no message, and her glowstone dust
        // carries the raid id in its item meta.
        tagged.damage(1e9);
        assertEquals(messages, p.getMessages().size());
        Item taggedDust = (Item) around(at, 5).filter(e -> e instanceof Item i && i.getItemStack().getType() == Material.GLOWSTONE_DUST).findFirst().orElseThrow();
        assertEquals(raidId, taggedDust.getItemStack().getItemMeta().getPersistentDataContainer().get(ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING));
        assertTrue(p.pickUp(taggedDust));
        around(at, 10).filter(e -> e instanceof Item).forEach(Entity::remove);
    }

    @Test
    void covenRaidersDropTokensAndFabricInsteadOfVanillaLoot() {
        Player p = Harness.player();
        Location at = p.getLocation().add(5, 0, 0);
        for (EntityType type : List.of(EntityType.PILLAGER, EntityType.VINDICATOR, EntityType.EVOKER)) {
            int tokens = 0, fabric = 0, vanilla = 0;
            // Each type is killed 2000 times with the coven raider byte set, and the drops are
            // swept after every kill.
            for (int i = 0; i < 2000; i++) {
                LivingEntity mob = (LivingEntity) at.getWorld().spawnEntity(at, type);
                mob.getPersistentDataContainer().set(SinfulWitchRaidDefinition.COVEN_RAIDER_KEY, PersistentDataType.BYTE, (byte) 1);
                mob.damage(1e9, p);
                for (Entity e : around(at, 8).filter(e -> e instanceof Item).toList()) {
                    ItemStack s = ((Item) e).getItemStack();
                    if (s.isSimilar(AcquisitionListener.getCovenToken())) tokens++;
                    if (s.isSimilar(AcquisitionListener.getCursedFabric())) fabric++;
                    if (List.of(Material.ARROW, Material.EMERALD, Material.TOTEM_OF_UNDYING).contains(s.getType())) vanilla++;
                    e.remove();
                }
            }
            // Coven raiders never drop arrows, emeralds or totems.
            assertEquals(0, vanilla, type.name());
            // Tokens must number between 50 and 160 of 2000 (2.5% to 8%), and fabric between 120
            // and 290 (6% to 14.5%). Pillagers never drop fabric.
            assertTrue(tokens > 50 && tokens < 160, type + " tokens " + tokens);
            if (type == EntityType.PILLAGER) assertEquals(0, fabric);
            else assertTrue(fabric > 120 && fabric < 290, type + " fabric " + fabric);
        }
        ((LivingEntity) at.getWorld().spawnEntity(at, EntityType.VINDICATOR)).damage(1e9, p);
        assertTrue(around(at, 8).anyMatch(e -> e instanceof Item i && i.getItemStack().getType() == Material.EMERALD));
        around(at, 8).filter(e -> e instanceof Item).forEach(Entity::remove);
    }
}
