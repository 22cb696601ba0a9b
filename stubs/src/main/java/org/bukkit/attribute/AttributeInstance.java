// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import org.bukkit.NamespacedKey;

/** One attribute of one entity: a base value plus modifiers. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = Objects.requireNonNull(attribute, "attribute");
        this.baseValue = baseValue;
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        this.baseValue = value;
    }

    public double getDefaultValue() {
        return attribute.getDefaultValue();
    }

    /** A copy, so callers may remove modifiers while walking it. */
    public Collection<AttributeModifier> getModifiers() {
        return new ArrayList<>(modifiers.values());
    }

    /** Throws IllegalArgumentException when a modifier with the same key is already applied. */
    public void addModifier(AttributeModifier modifier) {
        Objects.requireNonNull(modifier, "modifier");
        if (modifiers.containsKey(modifier.getKey())) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute: " + modifier.getKey());
        }
        modifiers.put(modifier.getKey(), modifier);
    }

    public void removeModifier(AttributeModifier modifier) {
        Objects.requireNonNull(modifier, "modifier");
        modifiers.remove(modifier.getKey());
    }

    public void removeModifier(NamespacedKey key) {
        modifiers.remove(key);
    }

    /** (base + sum ADD_NUMBER) * (1 + sum ADD_SCALAR) * product of (1 + each MULTIPLY_SCALAR_1). */
    public double getValue() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_NUMBER) {
                value += m.getAmount();
            }
        }
        double scalar = 1.0;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.ADD_SCALAR) {
                scalar += m.getAmount();
            }
        }
        value *= scalar;
        for (AttributeModifier m : modifiers.values()) {
            if (m.getOperation() == AttributeModifier.Operation.MULTIPLY_SCALAR_1) {
                value *= 1.0 + m.getAmount();
            }
        }
        return value;
    }

    @Override
    public String toString() {
        return "AttributeInstance{" + attribute + ", base=" + baseValue + ", modifiers=" + modifiers.values() + "}";
    }
}
