// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.event;

public abstract class Event {

    public enum Result {
        DENY,
        DEFAULT,
        ALLOW
    }
}
