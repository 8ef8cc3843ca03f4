// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.plugin.Plugin;

/** Keys are equal when namespace and key are equal. */
public record NamespacedKey(String namespace, String key) {

    public NamespacedKey(Plugin plugin, String key) {
        this(plugin.getName().toLowerCase(Locale.ROOT), key.toLowerCase(Locale.ROOT));
    }

    @Override
    public String toString() {
        return namespace + ":" + key;
    }
}
