// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}
