package com.pelvitec.deadlysins.utils;

import com.pelvitec.deadlysins.registry.CustomEnchant;

import java.util.function.Consumer;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

/**
 * Picks the AnimeAnimationEngine effect for each enchant and tints it with the enchant's sin.
 */
public class VisualUtil {

    private static Color colorOf(CustomEnchant.Sin sin) {
        return switch (sin) {
            case WRATH -> Color.fromRGB(200, 20, 20);
            case PRIDE -> Color.fromRGB(255, 200, 40);
            case GREED -> Color.fromRGB(230, 150, 0);
            case LUST -> Color.fromRGB(255, 80, 200);
            case GLUTTONY -> Color.fromRGB(70, 140, 40);
            case SLOTH -> Color.fromRGB(90, 160, 220);
            case ENVY -> Color.fromRGB(40, 200, 80);
        };
    }

    /**
     * scale is accepted for callers but the engine's shapes have fixed sizes, so it is unused.
     * The engine moves the Location and Vector it is given (the heavy strike walks forward, the
     * spikes flatten dir), so copies are passed and the caller's objects stay put; Hellfire reuses
     * its hit location for every pulse.
     */
    public static void playVisual(Location loc, Vector dir, CustomEnchant enchant, double scale, Player attacker, Consumer<LivingEntity> onHit) {
        if (loc.getWorld() == null) return;
        Location center = loc.clone();
        Color color = colorOf(enchant.getSin());

        switch (enchant) {
            // ── Wrath ──
            case BLOOD_EAGLE -> AnimeAnimationEngine.playHeavyStrike(center, direction(loc, dir), color, Particle.CRIT, attacker, onHit);
            case BERSERKERS_RAGE -> AnimeAnimationEngine.playVortex(center, color, Particle.FLAME, attacker, onHit);
            case SIEGE_BREAKER -> AnimeAnimationEngine.playHeavyStrike(center, direction(loc, dir), color, Particle.SQUID_INK, attacker, onHit);
            case DUELISTS_SPITE -> AnimeAnimationEngine.playStatusAura(center, color, Particle.CRIT, attacker, onHit);
            case IMPALER -> AnimeAnimationEngine.playGroundSpikes(center, direction(loc, dir), color, Particle.CRIT, attacker, onHit);
            case VENGEANCE_STRIKE -> AnimeAnimationEngine.playHeavyStrike(center, direction(loc, dir), color, Particle.FLAME, attacker, onHit);
            case MUTILATION -> AnimeAnimationEngine.playSoulSiphon(center, color, Particle.DAMAGE_INDICATOR, attacker, onHit);
            case HELLFIRE_TREBUCHET -> AnimeAnimationEngine.playMeteorStrike(center, direction(loc, dir), color, Particle.FLAME, attacker, onHit);
            case WARLORDS_CRY -> AnimeAnimationEngine.playAuraBurst(center, color, Particle.CRIT, attacker, onHit);
            case SCORCHED_EARTH -> AnimeAnimationEngine.playMagicalCircle(center, color, Particle.FLAME, attacker, onHit);
            // ── Pride ──
            case REGAL_PRESENCE -> AnimeAnimationEngine.playStatusAura(center, color, Particle.END_ROD, attacker, onHit);
            case UNBOWED -> AnimeAnimationEngine.playClonePoof(center, color, Particle.WHITE_ASH, attacker, onHit);
            case CROWN_OF_THORNS -> AnimeAnimationEngine.playHeartbeatPulse(center, color, Particle.CRIT, attacker, onHit);
            case ARROGANT_PARRY -> AnimeAnimationEngine.playHeavyStrike(center, direction(loc, dir), color, Particle.END_ROD, attacker, onHit);
            case SOLITARY_MONARCH -> AnimeAnimationEngine.playAuraBurst(center, color, Particle.END_ROD, attacker, onHit);
            case CHAMPIONS_CHALLENGE -> AnimeAnimationEngine.playMagicalCircle(center, color, Particle.END_ROD, attacker, onHit);
            case SOVEREIGNS_REACH -> AnimeAnimationEngine.playProjectileBarrage(center, direction(loc, dir), color, Particle.END_ROD, attacker, onHit);
            case GILDED_EXECUTION -> AnimeAnimationEngine.playBlackHole(center, color, attacker, onHit);
            case ROYAL_DECREE -> AnimeAnimationEngine.playHolyPillar(center, color, Particle.END_ROD, attacker, onHit);
            case KINGS_RESURGENCE -> AnimeAnimationEngine.playHolyPillar(center, color, Particle.TOTEM_OF_UNDYING, attacker, onHit);
            // ── Armor-only sins ──
            case MIDAS_TOUCH -> AnimeAnimationEngine.playAuraBurst(center, color, Particle.END_ROD, attacker, onHit);
            case SIRENS_EMBRACE -> AnimeAnimationEngine.playHeartbeatPulse(center, color, Particle.HEART, attacker, onHit);
            case INSATIABLE_HUNGER -> AnimeAnimationEngine.playBlackHole(center, color, attacker, onHit);
            case IDLE_REPOSE -> AnimeAnimationEngine.playFrostNova(center, color, attacker, onHit);
            case COVETOUS_GAZE -> AnimeAnimationEngine.playVortex(center, color, Particle.SQUID_INK, attacker, onHit);
        }
    }

    /**
     * A copy of dir, or the location's facing when dir is null. A vector with no horizontal part
     * falls back to +Z, since the ground spikes flatten it and a flattened vertical vector cannot be
     * normalised.
     */
    private static Vector direction(Location loc, Vector dir) {
        Vector d = dir != null ? dir.clone() : loc.getDirection();
        if (d.getX() * d.getX() + d.getZ() * d.getZ() < 1.0E-6) return new Vector(0, 0, 1);
        return d.normalize();
    }

    /**
     * A faint ring at the feet; the resonance task calls it often, so it stays small and silent.
     */
    public static void playResonanceAura(Player player, CustomEnchant.Sin sin) {
        GeometricRenderer.spawnRing(player.getLocation().add(0, 0.1, 0), Particle.DUST, 0.8, 12,
                new Particle.DustOptions(colorOf(sin), 1.0f));
    }

    /**
     * Visual only: with no attacker the engine hits nothing.
     */
    public static void playResonanceBurst(Player player, CustomEnchant.Sin sin) {
        AnimeAnimationEngine.playAuraBurst(player.getLocation().add(0, 1, 0), colorOf(sin), Particle.END_ROD, null, null);
    }
}
