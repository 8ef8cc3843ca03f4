// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH
}
