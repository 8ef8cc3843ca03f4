// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.command;

import net.kyori.adventure.text.Component;

public interface CommandSender {

    void sendMessage(Component message);

    boolean hasPermission(String permission);
}
