// Stand-in for the Minecraft server that loads SoulXP, which can't be had here: it does the host's
// part and no more. It reads plugin.yml, enables the plugin, ticks 20 times a second and turns
// console lines into the players' commands, clicks, deaths and kills.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import me.clip.placeholderapi.PlaceholderAPI;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Server;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Console lines go from handle to run, which fires the matching events or calls at once; unlike a
 * real server, nothing happens between lines except scheduler ticks, which main spaces 50 ms apart
 * and a wait line runs in a burst.
 */
public class StandInServer {

    private final Server server;
    private final JavaPlugin plugin;
    private final CommandSender console;
    private boolean running = true;

    /**
     * Loads the plugin that plugin.yml names, with its data folder under folder/plugins, and
     * enables it. With hooks, stand-in plugins named Vault and PlaceholderAPI are present first.
     */
    public StandInServer(File folder, boolean hooks, Consumer<String> out) throws Exception {
        server = new Server(out);
        console = new CommandSender() {
            @Override public void sendMessage(Component message) { server.message("Console", message); }
            @Override public boolean hasPermission(String permission) { return true; }
        };
        if (hooks) {
            server.getPluginManager().addPlugin(() -> "Vault");
            server.getPluginManager().addPlugin(() -> "PlaceholderAPI");
        }
        PluginDescriptionFile description;
        try (InputStream in = StandInServer.class.getResourceAsStream("/plugin.yml")) {
            description = new PluginDescriptionFile(new Yaml().load(in));
        }
        description.getPermissions().forEach((name, spec) -> server.addPermissionDefault(name, spec.get("default")));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(server, description, new File(folder, "plugins/" + description.getName()));
        server.getPluginManager().addPlugin(plugin);
        plugin.setEnabled(true);
    }

    public Server getServer() { return server; }

    public boolean isRunning() { return running; }

    /** Runs one console line; a bad one gets a one-line answer. */
    public void handle(String line) {
        // A trailing space is kept: after a tab line it starts an empty argument.
        line = line.stripLeading();
        if (line.isBlank() || line.startsWith("#")) return;
        server.print("> " + line);
        try {
            run(line);
        } catch (RuntimeException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            server.print("Could not run '" + line + "': " + cause);
        }
    }

    private void run(String line) {
        if (line.startsWith("/")) {
            dispatch(console, line.substring(1));
            return;
        }
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "join" -> {
                Player p = server.getOfflinePlayer(w[1]);
                if (p.isOnline()) throw new IllegalArgumentException(w[1] + " is online already");
                if (w.length > 2 && w[2].equals("op")) p.setOp(true);
                p.setOnline(true);
                server.print(p.getName() + " joined the game");
                server.getPluginManager().callEvent(new PlayerJoinEvent(p));
            }
            case "quit" -> {
                Player p = online(w[1]);
                server.getPluginManager().callEvent(new PlayerQuitEvent(p));
                p.setOnline(false);
                server.print(p.getName() + " left the game");
            }
            case "as" -> {
                Player p = online(w[1]);
                String typed = line.substring(line.indexOf('/'));
                PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(p, typed);
                server.getPluginManager().callEvent(event);
                if (!event.isCancelled()) dispatch(p, typed.substring(1));
            }
            case "tab" -> {
                Player p = online(w[1]);
                String typed = line.substring(line.indexOf('/') + 1);
                String[] parts = typed.split(" ", -1);
                PluginCommand command = plugin.getCommand(parts[0].toLowerCase());
                List<String> completions = command == null ? List.of()
                        : command.tabComplete(p, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
                server.print("Completions: " + completions);
            }
            case "level" -> {
                Player p = server.getOfflinePlayer(w[1]);
                p.setLevel(Integer.parseInt(w[2]));
                p.setExp(w.length > 3 ? Float.parseFloat(w[3]) : 0f);
            }
            case "op" -> server.getOfflinePlayer(w[1]).setOp(true);
            case "perm" -> server.getOfflinePlayer(w[1]).setPermission(w[2], Boolean.parseBoolean(w[3]));
            case "use" -> {
                Player p = online(w[1]);
                PlayerInventory inv = p.getInventory();
                EquipmentSlot hand = w[2].equals("offhand") ? EquipmentSlot.OFF_HAND : EquipmentSlot.HAND;
                if (hand == EquipmentSlot.HAND) inv.setHeldItemSlot(Integer.parseInt(w[2]));
                ItemStack item = hand == EquipmentSlot.HAND ? inv.getItem(inv.getHeldItemSlot()) : inv.getItemInOffHand();
                Action action = w.length > 3 && w[3].equals("air") ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK;
                PlayerInteractEvent event = new PlayerInteractEvent(p, action, item, hand);
                server.getPluginManager().callEvent(event);
                server.print(p.getName() + " right-clicks with " + item + ": "
                        + (event.useItemInHand() == Event.Result.DENY ? "normal use cancelled" : "normal use"));
            }
            // A potion drunk or an effect from another plugin: not ambient, with particles.
            case "effect" -> online(w[1]).addPotionEffect(new PotionEffect(PotionEffectType.valueOf(w[2].toUpperCase()),
                    Integer.parseInt(w[4]) * 20, Integer.parseInt(w[3]), false, true));
            case "offhand" -> {
                PlayerInventory inv = online(w[1]).getInventory();
                int slot = Integer.parseInt(w[2]);
                inv.setItemInOffHand(inv.getItem(slot));
                inv.setItem(slot, null);
            }
            case "die" -> {
                Player p = online(w[1]);
                p.setKiller(w.length > 2 ? online(w[2]) : null);
                server.print(p.getName() + " died" + (w.length > 2 ? ", killed by " + w[2] : ""));
                // The drop list starts empty and nothing reads it afterwards, and the respawn
                // follows at once with level and bar set to 0; a real server fills the drops from
                // the inventory, applies the event's keep-level and new-level settings, and waits
                // for the player to respawn.
                server.getPluginManager().callEvent(new PlayerDeathEvent(p, new ArrayList<>()));
                p.setKiller(null);
                p.setLevel(0);
                p.setExp(0f);
                server.getPluginManager().callEvent(new PlayerRespawnEvent(p));
                server.print(p.getName() + " respawned");
            }
            case "kill" -> {
                Player p = online(w[1]);
                LivingEntity mob = new LivingEntity(EntityType.valueOf(w[2].toUpperCase()));
                mob.setKiller(p);
                EntityDeathEvent event = new EntityDeathEvent(mob, new ArrayList<>());
                server.getPluginManager().callEvent(event);
                server.print(p.getName() + " killed a " + mob.getType() + "; drops: " + event.getDrops());
                // The drop list starts empty and its items go straight into the killer's
                // inventory, unlike a real server, which fills it with the mob's loot and drops
                // the items where the mob died.
                event.getDrops().forEach(p.getInventory()::addItem);
            }
            case "papi" -> server.print(PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(w[1]),
                    line.split("\\s+", 3)[2]));
            case "vault" -> vault(w);
            case "status" -> status(server.getOfflinePlayer(w[1]));
            case "wait" -> {
                // Ticks run back to back with no real time between them, unlike a real server's 50
                // ms spacing: "wait 1.5" gives 30 ticks at once.
                for (long i = Math.round(Double.parseDouble(w[1]) * 20); i > 0; i--) server.tick();
            }
            case "stop" -> {
                plugin.setEnabled(false);
                running = false;
            }
            default -> server.print("Unknown console line; see the README for the list.");
        }
    }

    private Player online(String name) {
        Player p = server.getPlayerExact(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    /** Runs a plugin command, or answers "Unknown command". */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.trim().split("\\s+");
        // Only this plugin's commands are found, so a built-in command such as /help gets the
        // unknown-command answer here, unlike a real server.
        PluginCommand command = plugin.getCommand(parts[0].toLowerCase());
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        command.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }

    private void vault(String[] w) {
        Economy economy = server.getServicesManager().load(Economy.class);
        if (economy == null) {
            server.print("No Economy provider is registered.");
            return;
        }
        Player p = server.getOfflinePlayer(w[2]);
        switch (w[1]) {
            case "balance" -> server.print("balance: " + economy.getBalance(p));
            case "has" -> server.print("has: " + economy.has(p, Double.parseDouble(w[3])));
            case "withdraw", "deposit" -> {
                double amount = Double.parseDouble(w[3]);
                EconomyResponse r = w[1].equals("withdraw") ? economy.withdrawPlayer(p, amount)
                        : economy.depositPlayer(p, amount);
                server.print(w[1] + ": " + r.type + " amount=" + r.amount + " balance=" + r.balance
                        + (r.errorMessage == null ? "" : " error=" + r.errorMessage));
            }
            default -> server.print("vault takes balance, has, withdraw or deposit.");
        }
    }

    private void status(Player p) {
        server.print(p.getName() + (p.isOnline() ? " (online)" : " (offline)") + " level " + p.getLevel()
                + " bar " + p.getExp() + " health " + p.getHealth() + "/"
                + p.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue()
                + " name " + PlainTextComponentSerializer.plainText().serialize(p.displayName())
                + " color " + p.displayName().color()
                + " held " + p.getInventory().getHeldItemSlot());
        server.print("  effects: " + p.getActivePotionEffects());
        for (int slot = 0; slot < 36; slot++) {
            ItemStack item = p.getInventory().getItem(slot);
            if (item != null) server.print("  slot " + slot + ": " + item);
        }
        if (p.getInventory().getItemInOffHand() != null) server.print("  offhand: " + p.getInventory().getItemInOffHand());
    }

    /** Start command: runs the server in the working directory until "stop" or the end of input. */
    public static void main(String[] args) throws Exception {
        StandInServer standIn = new StandInServer(new File("."), true, System.out::println);
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
                    // Reading pauses here while the server keeps ticking; a bad wait is answered
                    // like any bad line.
                    String waitLine = line.trim();
                    if (waitLine.matches("wait \\d+(\\.\\d+)?")) Thread.sleep(Math.round(Double.parseDouble(waitLine.substring(5)) * 1000));
                    else lines.add(line);
                }
            } catch (Exception e) {
                System.out.println("Console input ended: " + e);
            }
            lines.add("stop");
        }, "console");
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.nanoTime();
        while (standIn.isRunning()) {
            try {
                standIn.getServer().tick();
            } catch (RuntimeException e) {
                System.out.println("A task failed: " + (e.getCause() != null ? e.getCause() : e));
            }
            for (String line; standIn.isRunning() && (line = lines.poll()) != null; ) standIn.handle(line);
            nextTick += 50_000_000L;
            long sleepNanos = nextTick - System.nanoTime();
            if (sleepNanos > 0) Thread.sleep(sleepNanos / 1_000_000, (int) (sleepNanos % 1_000_000));
        }
    }
}
