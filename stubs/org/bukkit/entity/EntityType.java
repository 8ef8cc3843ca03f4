// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    ZOMBIE,
    SKELETON,
    CREEPER,
    ENDERMAN,
    PIG
}
