// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {

    boolean isOnline();

    /** The online player, or null while offline. */
    Player getPlayer();
}
