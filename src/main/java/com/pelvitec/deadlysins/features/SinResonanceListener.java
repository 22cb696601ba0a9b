/*
 * Runs a repeating task that checks, once a second, each online player's four armor pieces for
 * enchantments of one sin, and keeps a record of the sin found for each player. When that sin
 * changes, the old sin's attribute modifier is removed. The new one is then applied and announced
 * with a title, sound, a message to nearby players and a burst effect. While a set is detected,
 * each run may show an aura and applies the Gluttony or Sloth effects. Other code reads the
 * recorded state through hasResonance.
 */
package com.pelvitec.deadlysins.features;

import com.pelvitec.deadlysins.SevenDeadlySins;
import com.pelvitec.deadlysins.registry.CustomEnchant;
import com.pelvitec.deadlysins.utils.VisualUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeModifier;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * Sin Resonance — wearing a full set of sin armor triggers a mini effect.
 *
 * Pride     → +1 armor while worn (attribute)
 * Wrath     → +5% melee damage while worn (handled here via attribute modifier)
 * Envy      → +5% move speed while all armor is worn (attribute)
 * Gluttony  → Restores 1 saturation every second (up to 20)
 * Sloth     → Slow fall while all armor is worn (potion effect)
 *
 * Checks every second whether the player is wearing their full sin set.
 */
public class SinResonanceListener implements Listener {

    private final SevenDeadlySins plugin;
    /**
     * Keys that tag this class's attribute modifiers so they can be found and removed again; the
     * strings match the names filtered on in removeResonanceModifiers.
     */
    private final NamespacedKey   resonanceDmgKey;
    private final NamespacedKey   resonanceArmorKey;
    private final NamespacedKey   resonanceSpeedKey;

    // Track active resonance per player
    private final Map<UUID, CustomEnchant.Sin> activeSin = new HashMap<>();

    /**
     * The timer is scheduled here, so each instance built starts its own timer over all online
     * players.
     */
    public SinResonanceListener(SevenDeadlySins plugin) {
        this.plugin           = plugin;
        this.resonanceDmgKey   = new NamespacedKey(plugin, "resonance_dmg_mod");
        this.resonanceArmorKey = new NamespacedKey(plugin, "resonance_armor_mod");
        this.resonanceSpeedKey = new NamespacedKey(plugin, "resonance_speed_mod");
        startTask();
    }

    private void startTask() {
        // Delay and period are both 20 ticks, one second at the normal tick rate.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                CustomEnchant.Sin detected = detectResonance(player);
                CustomEnchant.Sin previous = activeSin.get(player.getUniqueId());

                // Enum constants compare by identity, so this branch runs only on a change.
                // Modifiers and the announcement therefore happen once per change rather than
                // every second. For example, moving from Wrath to Envy removes the damage
                // modifier, then adds the speed one.
                if (detected != previous) {
                    // Resonance changed
                    if (previous != null) removeResonanceModifiers(player, previous);
                    if (detected != null) {
                        activeSin.put(player.getUniqueId(), detected);
                        applyResonanceModifiers(player, detected);
                        announceResonance(player, detected);
                    } else {
                        activeSin.remove(player.getUniqueId());
                    }
                }

                // Ongoing effects repeat on every run while any full set is detected, not only on
                // a change.
                if (detected != null) {
                    // Particle aura
                    if (Math.random() < 0.4)
                        VisualUtil.playResonanceAura(player, detected);

                    // Gluttony: restore saturation
                    if (detected == CustomEnchant.Sin.GLUTTONY) {
                        // Capped at 20, so 19.5 becomes 20 and a full 20 stays at 20.
                        player.setSaturation(Math.min(20f, player.getSaturation() + 1f));
                    }

                    // Sloth: apply slow fall
                    if (detected == CustomEnchant.Sin.SLOTH && !player.hasPotionEffect(PotionEffectType.SLOW_FALLING)) {
                        // Added only when the player has no slow falling, so an existing one is
                        // left alone. The effect lasts 40 ticks at amplifier 0, is ambient, and
                        // shows no particles.
                        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_FALLING, 40, 0, true, false));
                    }
                }
            }
        }, 20L, 20L); // every second
    }

    /** Returns the active full sin resonance, or null. */
    public CustomEnchant.Sin detectResonance(Player player) {
        // Only the four armor slots count; held items play no part.
        ItemStack helm  = player.getInventory().getHelmet();
        ItemStack chest = player.getInventory().getChestplate();
        ItemStack legs  = player.getInventory().getLeggings();
        ItemStack boots = player.getInventory().getBoots();

        // A set needs all four slots filled, so any null slot means no resonance.
        if (helm == null || chest == null || legs == null || boots == null) return null;

        // Sins are tried in declaration order and the first full match is returned. Armor carrying
        // enchantments of two sins counts as the one declared earlier. Each piece may carry a
        // different enchantment of the same sin.
        for (CustomEnchant.Sin sin : CustomEnchant.Sin.values()) {
            boolean helmMatch = false, chestMatch = false, legsMatch = false, bootsMatch = false;
            for (CustomEnchant ce : CustomEnchant.values()) {
                if (ce.getSin() != sin) continue;
                // A piece matches when any enchantment of this sin is on it at a level above zero.
                if (ce.getLevel(helm)  > 0) helmMatch = true;
                if (ce.getLevel(chest) > 0) chestMatch = true;
                if (ce.getLevel(legs)  > 0) legsMatch = true;
                if (ce.getLevel(boots) > 0) bootsMatch = true;
            }
            if (helmMatch && chestMatch && legsMatch && bootsMatch) return sin;
        }
        return null;
    }

    /** Whether the player currently has resonance for the given sin. */
    public boolean hasResonance(Player player, CustomEnchant.Sin sin) {
        // Returns true when the recorded sin equals the one given; with no record, only a null
        // argument gives true.
        return sin == activeSin.get(player.getUniqueId());
    }

    // ── Attribute modifiers ────────────────────────────────────────────

    private void applyResonanceModifiers(Player player, CustomEnchant.Sin sin) {
        // A modifier saved on the player from before a restart would make addModifier throw.
        removeResonanceModifiers(player, sin);
        // Only Wrath, Pride and Envy change attributes; the other sins have their effects in the
        // timer or nowhere.
        switch (sin) {
            case WRATH -> {
                var attr = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                // ADD_SCALAR adds 0.05 times the base value, so a base attack of 1.0 gains 0.05.
                if (attr != null) attr.addModifier(new AttributeModifier(resonanceDmgKey, 0.05, AttributeModifier.Operation.ADD_SCALAR));
            }
            case PRIDE -> {
                var attr = player.getAttribute(Attribute.GENERIC_ARMOR);
                // ADD_NUMBER adds a flat 1 armor point.
                if (attr != null) attr.addModifier(new AttributeModifier(resonanceArmorKey, 1.0, AttributeModifier.Operation.ADD_NUMBER));
            }
            case ENVY -> {
                var attr = player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
                // A base movement speed of 0.1 gains 0.005.
                if (attr != null) attr.addModifier(new AttributeModifier(resonanceSpeedKey, 0.05, AttributeModifier.Operation.ADD_SCALAR));
            }
            default -> { }
        }
    }

    /**
     * Safe to call when nothing is attached, since it only removes modifiers whose name matches
     * the key string.
     */
    private void removeResonanceModifiers(Player player, CustomEnchant.Sin sin) {
        switch (sin) {
            case WRATH -> {
                var attr = player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE);
                if (attr != null) attr.getModifiers().stream().filter(m -> m.getName().equals("resonance_dmg_mod")).forEach(attr::removeModifier);
            }
            case PRIDE -> {
                var attr = player.getAttribute(Attribute.GENERIC_ARMOR);
                if (attr != null) attr.getModifiers().stream().filter(m -> m.getName().equals("resonance_armor_mod")).forEach(attr::removeModifier);
            }
            case ENVY -> {
                var attr = player.getAttribute(Attribute.GENERIC_MOVEMENT_SPEED);
                if (attr != null) attr.getModifiers().stream().filter(m -> m.getName().equals("resonance_speed_mod")).forEach(attr::removeModifier);
            }
            default -> { }
        }
    }

    // ── Announcement ───────────────────────────────────────────────────

    private void announceResonance(Player player, CustomEnchant.Sin sin) {
        // The sin's color string is joined with legacy § codes inside plain text components.
        String color = sin.color();
        String name  = sin.displayName();
        // The title fades in over 0.5 s, stays for 2.5 s and fades out over 1 s.
        net.kyori.adventure.title.Title title = net.kyori.adventure.title.Title.title(
            net.kyori.adventure.text.Component.text(color + "✦ Sin Resonance ✦"),
            net.kyori.adventure.text.Component.text("§f" + name + " §7— the sin stirs within you"),
            net.kyori.adventure.title.Title.Times.times(
                java.time.Duration.ofMillis(500), java.time.Duration.ofMillis(2500), java.time.Duration.ofMillis(1000)));
        player.showTitle(title);
        // Played into the world at the player's spot, so nearby players hear it too; volume 0.4,
        // pitch 1.8.
        player.getWorld().playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 0.4f, 1.8f);
        // Searches a box reaching 20 blocks each way from the player. Only other players get the
        // chat line, since the player already sees the title.
        player.getWorld().getNearbyEntities(player.getLocation(), 20, 20, 20).stream()
            .filter(e -> e instanceof Player && !e.equals(player))
            .forEach(e -> ((Player) e).sendMessage(
                net.kyori.adventure.text.Component.text(color + "✦ " + player.getName() + " §7has achieved §f" + name + " §7Resonance!")));
        VisualUtil.playResonanceBurst(player, sin);
    }
}
