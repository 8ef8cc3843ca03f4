// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class Bukkit {

    private static Server server;

    private Bukkit() {}

    static void setServer(Server current) {
        server = current;
    }

    public static Server getServer() { return server; }

    public static Player getPlayerExact(String name) { return server.getPlayerExact(name); }

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
}
