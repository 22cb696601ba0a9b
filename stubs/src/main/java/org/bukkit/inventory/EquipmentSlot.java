// Stand-in for the Paper 1.21 server API (stubs/): only what SevenDeadlySins and its tests call.
package org.bukkit.inventory;

/** The slots an entity holds or wears an item in. */
public enum EquipmentSlot {
    HAND(EquipmentSlotGroup.MAINHAND),
    OFF_HAND(EquipmentSlotGroup.OFFHAND),
    FEET(EquipmentSlotGroup.FEET),
    LEGS(EquipmentSlotGroup.LEGS),
    CHEST(EquipmentSlotGroup.CHEST),
    HEAD(EquipmentSlotGroup.HEAD);

    private final EquipmentSlotGroup group;

    EquipmentSlot(EquipmentSlotGroup group) {
        this.group = group;
    }

    public EquipmentSlotGroup getGroup() {
        return group;
    }
}
