package com.pelvitec.deadlysins.utils;

import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.util.Vector;

/**
 * Stateless particle shapes, drawn in one call with one particle per point. Every shape returns at
 * once when the Location has no world, and never moves the Location or Vector it is given.
 */
public class GeometricRenderer {

    /**
     * One particle with no spread or speed, so each point lands exactly where it was computed.
     * data is null for particles that take none.
     */
    private static void point(World world, Particle particle, Location loc, Object data) {
        world.spawnParticle(particle, loc, 1, 0, 0, 0, 0, data);
    }

    public static void spawnSlash(Location center, Vector dir, Color color, boolean vertical, double size) {
        spawnSlash(center, dir, color, vertical, size, null);
    }

    /**
     * A 120° arc of radius size in front of center, facing dir. A colour wins over the particle and
     * draws dust; with neither there is nothing to draw.
     */
    public static void spawnSlash(Location center, Vector dir, Color color, boolean vertical, double size, Particle particle) {
        World world = center.getWorld();
        if (world == null) return;
        Particle p = color != null ? Particle.DUST : particle;
        if (p == null) return;
        Object data = color != null ? new Particle.DustOptions(color, 1.5f) : null;

        Vector forward = dir.clone();
        if (forward.lengthSquared() < 1.0E-6) forward = new Vector(0, 0, 1);
        forward.normalize();
        // side is horizontal and perpendicular to forward; straight up or down has no such
        // cross product, so x is used instead.
        Vector side = forward.clone().crossProduct(new Vector(0, 1, 0));
        if (side.lengthSquared() < 1.0E-6) side = new Vector(1, 0, 0);
        side.normalize();
        // A vertical slash sweeps through the plane of forward and the local up.
        Vector sweep = vertical ? side.clone().crossProduct(forward).normalize() : side;

        int points = Math.max(6, (int) (size * 10));
        for (int i = 0; i <= points; i++) {
            double angle = -Math.PI / 3 + (2 * Math.PI / 3) * i / points;
            Vector offset = forward.clone().multiply(Math.cos(angle) * size).add(sweep.clone().multiply(Math.sin(angle) * size));
            point(world, p, center.clone().add(offset), data);
        }
    }

    /**
     * A horizontal circle around center. Zero or fewer points draws nothing.
     */
    public static void spawnRing(Location center, Particle particle, double radius, int points, Particle.DustOptions dust) {
        World world = center.getWorld();
        if (world == null) return;
        for (int i = 0; i < points; i++) {
            double angle = 2 * Math.PI * i / points;
            point(world, particle, center.clone().add(Math.cos(angle) * radius, 0, Math.sin(angle) * radius), dust);
        }
    }

    /**
     * Points spread evenly over the sphere along a golden-angle spiral, so no clumping at the
     * poles.
     */
    public static void spawnSphere(Location center, Particle particle, double radius, int points, Particle.DustOptions dust) {
        World world = center.getWorld();
        if (world == null) return;
        double goldenAngle = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < points; i++) {
            // y runs from 1 down to -1; a single point sits at the top.
            double y = points == 1 ? 1 : 1 - (2.0 * i / (points - 1));
            double r = Math.sqrt(1 - y * y);
            double theta = goldenAngle * i;
            point(world, particle, center.clone().add(Math.cos(theta) * r * radius, y * radius, Math.sin(theta) * r * radius), dust);
        }
    }

    /**
     * Concentric flat rings out to radius, e.g. 2 rings at 4.0 give radii 2.0 and 4.0. Point
     * counts grow with the radius so the outer rings stay as dense as the inner ones.
     */
    public static void spawnPulse(Location center, Particle particle, double radius, int rings, Particle.DustOptions dust) {
        if (center.getWorld() == null) return;
        for (int i = 1; i <= rings; i++) {
            double r = radius * i / rings;
            spawnRing(center, particle, r, (int) (r * 8) + 4, dust);
        }
    }

    /**
     * A spiral rising from center to height, making the given number of full turns over its
     * points.
     */
    public static void spawnHelix(Location center, Particle particle, double radius, double height, int points, double turns, Particle.DustOptions dust) {
        World world = center.getWorld();
        if (world == null) return;
        for (int i = 0; i < points; i++) {
            double t = (double) i / points;
            double angle = t * turns * 2 * Math.PI;
            point(world, particle, center.clone().add(Math.cos(angle) * radius, t * height, Math.sin(angle) * radius), dust);
        }
    }
}
