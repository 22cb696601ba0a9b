/*
 * Checks the Sinful Witch raid: who may start it from the raids menu or the party menu and at what
 * cost, the seven waves with their boss bar, titles and weather, the victory rewards, and that
 * raid mobs and their drops answer only to the starting party. Raid mobs and dropped items are
 * found by the raid id string stored under ActiveRaid.RAID_ID_KEY in their persistent data. Raids
 * start through RaidManager directly or through menu clicks. They end either by killing every wave
 * or by being ended as failed, after which RaidManager must no longer list them.
 */
package com.pelvitec.deadlysins.features.raids;

import static org.junit.jupiter.api.Assertions.*;

import com.pelvitec.deadlysins.Harness;
import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.features.SinfulWitchManager;
import com.pelvitec.deadlysins.features.party.Party;
import com.pelvitec.deadlysins.features.raids.types.SinfulWitchRaidDefinition;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Stream;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.boss.BossBar;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;

class RaidTest {
    private final SevenDeadlySins plugin = Harness.plugin();
    private final RaidManager rm = plugin.getRaidManager();
    private final Server s = Harness.server();

    /**
     * Returns an empty string when no message has arrived.
     */
    private static String last(Player p) {
        return p.getMessages().isEmpty() ? "" : p.getMessages().get(p.getMessages().size() - 1);
    }

    private static List<String> titles(Player p) {
        // Turns each shown title into plain text and strips section-sign colour codes, so a title
        // written as §c followed by WAVE 1 reads as WAVE 1.
        return p.getTitles().stream().map(t -> PlainTextComponentSerializer.plainText().serialize(t.title()).replaceAll("§.", "")).toList();
    }

    private static String tag(Entity e) {
        // Null for any entity without the raid tag.
        return e.getPersistentDataContainer().get(ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING);
    }

    /**
     * Keeps valid entities within r blocks, comparing squared distances so no square root is
     * needed.
     */
    private static Stream<Entity> around(Player p, double r) {
        return p.getWorld().getEntities().stream().filter(e -> e.isValid() && e.getLocation().distanceSquared(p.getLocation()) < r * r);
    }

    /**
     * Collects every valid entity in the first world tagged with this raid's id; the cast assumes
     * every tagged entity is living.
     */
    private static List<LivingEntity> mobs(ActiveRaid raid) {
        return Harness.server().getWorlds().get(0).getEntities().stream()
                .filter(e -> e.isValid() && raid.getRaidId().toString().equals(tag(e))).map(e -> (LivingEntity) e).toList();
    }

    /**
     * The leader creates the party, and each member is invited and joins by command.
     */
    private Party party(Player leader, Player... members) {
        leader.performCommand("party create");
        for (Player m : members) {
            leader.performCommand("party invite " + m.getName());
            m.performCommand("party join " + leader.getName());
        }
        return plugin.getPartyManager().getParty(leader);
    }

    /**
     * Starts the raid straight through RaidManager at the leader's location, skipping the menus
     * and the totem check.
     */
    private ActiveRaid startFor(Party party, Player leader) {
        return rm.startRaid(new SinfulWitchRaidDefinition(plugin, plugin.getSinfulWitchManager()), leader.getLocation(), party);
    }

    /** Ticks until the raid of this leader has spawned a wave, then ends it as failed. */
    private void failRunningRaid(Player leader) {
        Party party = plugin.getPartyManager().getParty(leader);
        assertTrue(rm.isPartyInRaid(party));
        // After 185 ticks the first wave is out, so the raid id can be read from tagged mobs
        // within 20 blocks whose raid belongs to this party.
        Harness.tick(185);
        String id = around(leader, 20).map(RaidTest::tag).filter(t -> t != null && rm.getRaid(java.util.UUID.fromString(t)) != null
                && rm.getRaid(java.util.UUID.fromString(t)).getParty() == party).findFirst().orElseThrow();
        ActiveRaid raid = rm.getRaid(java.util.UUID.fromString(id));
        List<LivingEntity> left = mobs(raid);
        // Ending the raid as failed must remove all of its mobs, drop it from the manager and tell
        // the leader.
        raid.endRaid(false);
        assertTrue(left.stream().noneMatch(Entity::isValid));
        assertNull(rm.getRaid(raid.getRaidId()));
        assertFalse(rm.isPartyInRaid(party));
        assertTrue(last(leader).contains("The raid has failed."));
    }

    @Test
    void onlyAPartyLeaderStartsTheRaidForATotemOrFreeAsAdmin() {
        Player a = Harness.player(), b = Harness.playerNear(a, 2);
        a.performCommand("raids");
        assertEquals("§5Active Raids", a.getOpenInventory().getTitle());
        s.click(a, 13);
        assertEquals("§cYou must be in a party to start a raid!", last(a));
        assertEquals(Material.TOTEM_OF_UNDYING, a.getOpenInventory().getTopInventory().getItem(13).getType());
        Party party = party(a, b);
        b.performCommand("raids");
        s.click(b, 13);
        assertEquals("§cOnly the party leader can start a raid!", last(b));
        s.click(a, 13);
        assertEquals("§cYou need a Totem of Undying to start this raid!", last(a));
        assertFalse(rm.isPartyInRaid(party));
        a.getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING));
        // A stick fills the player's own slot 13, so a click below the menu at that index is shown
        // not to start the raid.
        a.getInventory().setItem(13, new ItemStack(Material.STICK));
        s.click(a, 27 + 4); // slot 13 of the leader's own inventory, below the menu
        assertFalse(rm.isPartyInRaid(party));
        s.click(a, 13);
        assertEquals("§aThe raid has begun!", last(a));
        // A successful start takes the totem and closes the menu.
        assertFalse(a.getInventory().contains(Material.TOTEM_OF_UNDYING));
        assertNull(a.getOpenInventory());
        failRunningRaid(a);

        b.performCommand("party");
        s.click(b, 31);
        assertEquals("§cOnly the party leader can start a raid!", last(b));
        a.performCommand("party");
        s.click(a, 31);
        assertEquals("§cYou need a Totem of Undying to start this raid!", last(a));
        a.getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING));
        s.click(a, 31);
        // Starting from the party menu gives a different message from starting in the raids menu.
        assertEquals("§aThe Sinful Witch Raid has begun! Prepare yourselves!", last(a));
        assertFalse(a.getInventory().contains(Material.TOTEM_OF_UNDYING));
        a.getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING));
        a.performCommand("raids");
        s.click(a, 13);
        assertEquals("§cYour party is already in a raid!", last(a));
        a.performCommand("party");
        s.click(a, 31);
        assertEquals("§cYour party is already in a raid!", last(a));
        // The refusal while a raid is running keeps the newly added totem.
        assertTrue(a.getInventory().contains(Material.TOTEM_OF_UNDYING));
        failRunningRaid(a);

        a.setOp(true);
        a.getInventory().addItem(new ItemStack(Material.TOTEM_OF_UNDYING));
        a.performCommand("party");
        // As an operator the button's lore offers a force start; starting this way costs nothing,
        // so the one totem added here is still there after two more raids.
        assertTrue(a.getOpenInventory().getTopInventory().getItem(31).getItemMeta().getLore().contains("§4Admin: Click to Force Start"));
        s.click(a, 31);
        assertTrue(rm.isPartyInRaid(party));
        failRunningRaid(a);
        a.performCommand("raids");
        s.click(a, 13);
        assertTrue(rm.isPartyInRaid(party));
        failRunningRaid(a);
        assertTrue(a.getInventory().contains(Material.TOTEM_OF_UNDYING, 1));
    }

    /**
     * Expected mob counts for waves 1 to 7; the seventh is the coven of one Sinful Witch, four
     * evokers and five vindicators.
     */
    private static final int[] WAVE_SIZES = {3, 6, 9, 14, 18, 23, 10};

    private void runToVictory(ActiveRaid raid, Player a, Player near, Player far) throws Exception {
        // The boss bar is read from ActiveRaid's private field by reflection, because the checks
        // need its title and its players.
        Field f = ActiveRaid.class.getDeclaredField("bossBar");
        f.setAccessible(true);
        BossBar bar = (BossBar) f.get(raid);
        Stream.of(a, near, far).forEach(p -> p.getTitles().clear());
        // No raid mob exists after 175 ticks; each wave is then awaited tick by tick for up to 200
        // ticks.
        Harness.tick(175);
        assertTrue(mobs(raid).isEmpty());
        for (int wave = 1; wave <= 7; wave++) {
            for (int t = 0; t < 200 && mobs(raid).isEmpty(); t++) Harness.tick(1);
            List<LivingEntity> mobs = mobs(raid);
            assertEquals(WAVE_SIZES[wave - 1], mobs.size(), "wave " + wave);
            assertTrue(titles(a).contains("WAVE " + wave));
            assertTrue(bar.getTitle().endsWith("Wave " + wave + "/7"));
            // The bar covers a and near but not far, who is 300 blocks away.
            assertTrue(bar.getPlayers().containsAll(List.of(a, near)) && !bar.getPlayers().contains(far));
            if (wave == 1) {
                assertTrue(a.getWorld().hasStorm());
                // While wave 1 is alive, 100 more ticks spawn nothing and show no WAVE 2 title, so
                // waves advance only once the current one is cleared.
                Harness.tick(100);
                assertEquals(3, mobs(raid).size());
                assertFalse(titles(a).contains("WAVE 2"));
            }
            if (wave == 7) {
                assertEquals(1, mobs.stream().filter(e -> e.getPersistentDataContainer().has(SinfulWitchManager.SINFUL_WITCH_KEY, PersistentDataType.BYTE)).count());
                assertEquals(4, mobs.stream().filter(e -> e.getType() == EntityType.EVOKER).count());
                assertEquals(5, mobs.stream().filter(e -> e.getType() == EntityType.VINDICATOR).count());
            }
            // Every mob of the wave is killed by overwhelming damage from a, which lets the next
            // wave start.
            mobs.forEach(e -> e.damage(1e9, a));
        }
        // The raid gets up to 40 ticks to close after the last wave.
        for (int t = 0; t < 40 && rm.getRaid(raid.getRaidId()) != null; t++) Harness.tick(1);
        assertNull(rm.getRaid(raid.getRaidId()));
        assertFalse(rm.isPartyInRaid(raid.getParty()));
        assertTrue(bar.getPlayers().isEmpty());
        assertFalse(a.getWorld().hasStorm());
        assertTrue(titles(near).contains("VICTORY"));
        assertFalse(titles(far).contains("VICTORY"));
        // a picks up items within 30 blocks, so rewards such as the glowstone dust checked
        // afterwards end up in its inventory.
        around(a, 30).filter(e -> e instanceof Item).forEach(e -> a.pickUp((Item) e));
    }

    @Test
    void aRaidRunsSixWavesAndTheCovenThenEndsInVictory() throws Exception {
        Player a = Harness.player(), b = Harness.playerNear(a, 5), far = Harness.playerNear(a, 300), away = Harness.playerNear(a, 1);
        Party party = party(a, b, far, away);
        // away is moved into another world, so as a party member it still receives no raid titles.
        away.teleport(new org.bukkit.Location(new World(s, "world_nether"), 0, 65, 0));
        runToVictory(startFor(party, a), a, b, far);
        assertEquals(5, around(a, 20).filter(e -> e.getType() == EntityType.FIREWORK_ROCKET).count());
        assertTrue(plugin.getAdvancementManager().hasAdvancement(a, "witch_slayer"));
        assertEquals(List.of("VICTORY", "Advancement Made!"), titles(a).subList(titles(a).size() - 2, titles(a).size()));
        String slain = "§e" + a.getName() + " has slain the Sinful Coven and earned the title of The Witch Slayer!";
        assertTrue(s.getBroadcasts().contains(slain));
        assertTrue(a.getInventory().contains(Material.GLOWSTONE_DUST));
        assertTrue(away.getTitles().isEmpty());

        // A second victory shows VICTORY as the last title, grants no new advancement title and
        // leaves the slain broadcast appearing only once.
        runToVictory(startFor(party, a), a, b, far);
        assertEquals("VICTORY", titles(a).get(titles(a).size() - 1));
        assertEquals(1, s.getBroadcasts().stream().filter(slain::equals).count());
    }

    @Test
    void raidMobsAndTheirDropsBelongToTheParty() {
        Player a = Harness.player(), stranger = Harness.playerNear(a, 3);
        ActiveRaid raid = startFor(party(a), a);
        Harness.tick(185);
        LivingEntity mob = mobs(raid).get(0);
        double h = mob.getHealth();
        // Damage from a non-member, whether a hit or an arrow they shot, leaves the mob's health
        // unchanged and tells them why.
        mob.damage(5, stranger);
        Arrow arrow = (Arrow) a.getWorld().spawnEntity(stranger.getLocation(), EntityType.ARROW);
        arrow.setShooter(stranger);
        mob.damage(5, arrow);
        assertEquals(h, mob.getHealth());
        assertEquals("§cYou are not in the party that started this raid!", last(stranger));
        mob.damage(5, a);
        assertEquals(h - 5, mob.getHealth());

        Item drop = null;
        // Kills raid mobs one at a time, for up to 3000 ticks, until an item whose meta carries
        // this raid's id appears within 30 blocks.
        for (int t = 0; t < 3000 && drop == null; t++) {
            mobs(raid).stream().findFirst().ifPresent(m -> m.damage(1e9, a));
            drop = around(a, 30).filter(e -> e instanceof Item it && raid.getRaidId().toString().equals(
                    it.getItemStack().getItemMeta().getPersistentDataContainer().get(ActiveRaid.RAID_ID_KEY, PersistentDataType.STRING)))
                    .map(e -> (Item) e).findFirst().orElse(null);
            Harness.tick(1);
        }
        assertNotNull(drop);
        // Only a party member may pick up the tagged drop.
        assertFalse(stranger.pickUp(drop));
        assertTrue(a.pickUp(drop));
        // The raid is ended as failed so that RaidManager stops tracking it.
        raid.endRaid(false);
    }
}
