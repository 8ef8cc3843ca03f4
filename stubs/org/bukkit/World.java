// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {

    private final Server server;
    private final String name;

    public World(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() { return name; }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        server.print("* particle " + particle + " x" + count + " at " + location);
    }

    /** The item lies on the ground until the server stops; no one picks it up here. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("* dropped " + item + " at " + location);
    }
}
