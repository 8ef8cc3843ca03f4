// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/** A player standing in the server's one world, with vanilla level, exp bar, health and effects. */
public class Player extends LivingEntity implements OfflinePlayer, CommandSender {

    private final Server server;
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private final Map<String, Boolean> permissions = new HashMap<>();
    private boolean online;
    private boolean op;
    private int level;
    private float exp;
    private double health = 20;
    private Component displayName;

    public Player(Server server, String name) {
        super(EntityType.PLAYER);
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.displayName = Component.text(name);
    }

    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    @Override public boolean isOnline() { return online; }
    @Override public Player getPlayer() { return online ? this : null; }
    public void setOnline(boolean online) { this.online = online; }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    /** Progress toward the next level, from 0 to 1. */
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }

    public Component displayName() { return displayName; }
    public void displayName(Component displayName) { this.displayName = displayName; }

    public double getHealth() { return health; }
    /**
     * There is no range check here, while Bukkit throws IllegalArgumentException for health below
     * 0 or above max health.
     */
    public void setHealth(double health) { this.health = health; }

    /** Max health is 20, plus 4 for each Health Boost level while that effect lasts. */
    public AttributeInstance getAttribute(Attribute attribute) {
        // The attribute argument is ignored, so every attribute gives this max-health value; in
        // Bukkit each attribute has its own instance.
        return () -> {
            PotionEffect boost = effects.get(PotionEffectType.HEALTH_BOOST);
            return 20.0 + (boost == null ? 0 : 4 * (boost.getAmplifier() + 1));
        };
    }

    /** An effect of the same type is replaced. */
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }
    public PotionEffect getPotionEffect(PotionEffectType type) { return effects.get(type); }
    public Collection<PotionEffect> getActivePotionEffects() { return effects.values(); }

    /** Effects count down one tick and end when their duration runs out. */
    public void tickEffects() {
        effects.replaceAll((type, effect) -> effect.withDuration(effect.getDuration() - 1));
        effects.values().removeIf(effect -> effect.getDuration() <= 0);
    }

    public PlayerInventory getInventory() { return inventory; }

    public void setOp(boolean op) { this.op = op; }
    public void setPermission(String permission, boolean value) { permissions.put(permission, value); }

    /** A grant of this player's first, then the default from plugin.yml, then op. */
    @Override
    public boolean hasPermission(String permission) {
        Boolean granted = permissions.get(permission);
        if (granted != null) return granted;
        // A plugin.yml default of "not op" falls through to return op here, where Bukkit grants it
        // only to players who are not op.
        String def = server.getPermissionDefault(permission);
        if ("true".equals(def)) return true;
        if ("false".equals(def)) return false;
        return op;
    }

    @Override
    public void sendMessage(Component message) {
        server.message(name, message);
    }

    public World getWorld() { return server.getWorld(); }

    /**
     * This is always a fixed point in the world, while Bukkit returns where the player stands.
     */
    public Location getLocation() { return new Location(getWorld(), 0, 64, 0); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        server.print("* sound " + sound + " for " + name);
    }
}
