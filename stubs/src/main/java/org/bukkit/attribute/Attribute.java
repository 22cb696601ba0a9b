// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.attribute;

/** Entity attributes, each with the base value an entity starts with unless its type sets another. */
public enum Attribute {
    GENERIC_MAX_HEALTH(20.0),
    GENERIC_MOVEMENT_SPEED(0.7),
    GENERIC_ATTACK_DAMAGE(2.0),
    GENERIC_ARMOR(0.0),
    GENERIC_ARMOR_TOUGHNESS(0.0),
    GENERIC_KNOCKBACK_RESISTANCE(0.0),
    GENERIC_FOLLOW_RANGE(32.0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    public double getDefaultValue() {
        return defaultValue;
    }
}
