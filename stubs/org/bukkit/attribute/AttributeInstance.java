// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.attribute;

public interface AttributeInstance {

    /** The attribute's value with every modifier applied. */
    double getValue();
}
