// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.plugin;

public interface Plugin {

    String getName();
}
