// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    NETHER_STAR,
    AMETHYST_SHARD;

    /** The material of that name in any case, or null. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
