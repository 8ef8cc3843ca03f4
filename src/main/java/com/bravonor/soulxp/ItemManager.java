/*
 * Builds soul items from config and reads their data back. createShard and createPureSoul each
 * pick a material, put the formatted XP into the name, color the name and lore from ampersand
 * codes, and write a type tag, the XP amount and a random UUID into the item's persistent data
 * under plugin-namespaced keys. getSoulType, isSoulItem and getSoulXp read those same keys, so an
 * item counts as a soul item only if it carries the type tag.
 */
package com.bravonor.soulxp;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class ItemManager {

    /**
     * Key names under the plugin's namespace; renaming one leaves existing items unreadable by
     * getSoulType and getSoulXp.
     */
    public static final String KEY_TYPE = "soul_type";
    public static final String KEY_XP   = "soul_xp";
    public static final String KEY_UUID = "soul_uuid";
    public static final String TYPE_SHARD = "shard";
    public static final String TYPE_PURE  = "pure";

    private final SoulXPPlugin plugin;

    public ItemManager(SoulXPPlugin plugin) {
        this.plugin = plugin;
    }

    private NamespacedKey key(String name) {
        return new NamespacedKey(plugin, name);
    }

    public ItemStack createShard(long xp) {
        String matStr = plugin.getConfig().getString("items.soul-shard.material", "NETHER_STAR");
        Material mat = Material.matchMaterial(matStr);
        // An unknown material name in the config falls back to a nether star instead of failing.
        if (mat == null) mat = Material.NETHER_STAR;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        String rawName = plugin.getConfig().getString("items.soul-shard.name", "&5Soul Shard &7(&d%,d XP&7)");
        // Only the literal %,d token is replaced, with grouping in the default locale, so 12345
        // shows as 12,345 in an English locale; a name without the token shows no amount.
        rawName = rawName.replace("%,d", String.format("%,d", xp));
        meta.displayName(colorComponent(rawName));

        // getStringList gives an empty list when the key is absent, so the item then gets empty
        // lore.
        List<String> loreLines = plugin.getConfig().getStringList("items.soul-shard.lore");
        List<Component> lore = new ArrayList<>();
        for (String l : loreLines) lore.add(colorComponent(l));
        meta.lore(lore);

        if (plugin.getConfig().getBoolean("items.soul-shard.glowing", true)) {
            // The enchantment is there only for the glow; allowing the unsafe level and hiding
            // enchants keeps it out of the tooltip.
            meta.addEnchant(Enchantment.DURABILITY, 1, true);
            meta.addItemFlags(ItemFlag.HIDE_ENCHANTS);
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(key(KEY_TYPE), PersistentDataType.STRING, TYPE_SHARD);
        pdc.set(key(KEY_XP), PersistentDataType.LONG, xp);
        // A fresh UUID makes each item's data unique, so two items with equal XP do not stack.
        pdc.set(key(KEY_UUID), PersistentDataType.STRING, UUID.randomUUID().toString());

        item.setItemMeta(meta);
        return item;
    }

    public ItemStack createPureSoul(long xp) {
        String matStr = plugin.getConfig().getString("items.pure-soul.material", "AMETHYST_SHARD");
        Material mat = Material.matchMaterial(matStr);
        if (mat == null) mat = Material.AMETHYST_SHARD;
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();

        String rawName = plugin.getConfig().getString("items.pure-soul.name", "&dPure Soul &7(&d%,d XP&7)");
        rawName = rawName.replace("%,d", String.format("%,d", xp));
        meta.displayName(colorComponent(rawName));

        List<String> loreLines = plugin.getConfig().getStringList("items.pure-soul.lore");
        List<Component> lore = new ArrayList<>();
        for (String l : loreLines) lore.add(colorComponent(l));
        meta.lore(lore);

        // Same data layout as shards apart from the type value; pure souls have no glow option.
        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        pdc.set(key(KEY_TYPE), PersistentDataType.STRING, TYPE_PURE);
        pdc.set(key(KEY_XP), PersistentDataType.LONG, xp);
        pdc.set(key(KEY_UUID), PersistentDataType.STRING, UUID.randomUUID().toString());

        item.setItemMeta(meta);
        return item;
    }

    public boolean isSoulItem(ItemStack item) {
        return getSoulType(item) != null;
    }

    public String getSoulType(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        // Null when the type tag is absent, as on items this class did not create.
        return pdc.get(key(KEY_TYPE), PersistentDataType.STRING);
    }

    public long getSoulXp(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return 0;
        PersistentDataContainer pdc = item.getItemMeta().getPersistentDataContainer();
        Long val = pdc.get(key(KEY_XP), PersistentDataType.LONG);
        // A missing XP value reads as 0, the same as a null or meta-less item.
        return val != null ? val : 0;
    }

    private Component colorComponent(String legacy) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(legacy);
    }
}
