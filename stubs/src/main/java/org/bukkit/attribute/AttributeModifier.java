// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.attribute;

import java.util.Objects;
import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.EquipmentSlotGroup;

/** A change to an attribute, identified by its key. Two modifiers with the same key are equal. */
public final class AttributeModifier implements Keyed {
    public enum Operation {
        /** Adds the amount to the base value. */
        ADD_NUMBER,
        /** Adds amount times the base (after ADD_NUMBER), summed over modifiers. */
        ADD_SCALAR,
        /** Multiplies the value by (1 + amount), once per modifier. */
        MULTIPLY_SCALAR_1
    }

    private final NamespacedKey key;
    private final double amount;
    private final Operation operation;
    private final EquipmentSlotGroup slotGroup;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this(key, amount, operation, EquipmentSlotGroup.ANY);
    }

    public AttributeModifier(NamespacedKey key, double amount, Operation operation, EquipmentSlotGroup slotGroup) {
        this.key = Objects.requireNonNull(key, "key");
        this.amount = amount;
        this.operation = Objects.requireNonNull(operation, "operation");
        this.slotGroup = Objects.requireNonNull(slotGroup, "slotGroup");
    }

    @Override
    public NamespacedKey getKey() {
        return key;
    }

    /** The text of the key, without its namespace. */
    public String getName() {
        return key.getKey();
    }

    public double getAmount() {
        return amount;
    }

    public Operation getOperation() {
        return operation;
    }

    public EquipmentSlotGroup getSlotGroup() {
        return slotGroup;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AttributeModifier other && other.key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "AttributeModifier{key=" + key + ", amount=" + amount + ", operation=" + operation
                + ", slot=" + slotGroup + "}";
    }
}
