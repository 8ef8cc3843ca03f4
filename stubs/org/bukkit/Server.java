// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * The server's state: players (online or not) by name, plugins, services, the scheduler and the
 * permission defaults read from plugin.yml. Everything it prints goes to one output.
 */
public class Server {

    private final Consumer<String> out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Object> permissionDefaults = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this, "world");

    public Server(Consumer<String> out) {
        this.out = out;
        Bukkit.setServer(this);
    }

    public void print(String line) {
        out.accept(line);
    }

    /** Prints a chat message as plain text behind the receiver's name. */
    public void message(String receiver, Component text) {
        print("[" + receiver + "] " + PlainTextComponentSerializer.plainText().serialize(text));
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public ServicesManager getServicesManager() { return servicesManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public World getWorld() { return world; }

    public void addPermissionDefault(String permission, Object value) {
        permissionDefaults.put(permission, value);
    }

    /** "true", "false", "op", or null when plugin.yml declares no default. */
    public String getPermissionDefault(String permission) {
        Object value = permissionDefaults.get(permission);
        return value == null ? null : String.valueOf(value).toLowerCase(Locale.ROOT);
    }

    /** Every player who has ever joined is kept, so one who joins again keeps their state. */
    public Player getOfflinePlayer(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new Player(this, name));
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public Player getPlayerExact(String name) {
        Player p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    /** One server tick: due tasks run, then potion effects count down. */
    public void tick() {
        scheduler.tick();
        getOnlinePlayers().forEach(Player::tickEffects);
    }
}
