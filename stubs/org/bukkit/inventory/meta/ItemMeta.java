// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {

    private final Map<Enchantment, Integer> enchants = new EnumMap<>(Enchantment.class);
    private final Set<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private final PersistentDataContainer data = new PersistentDataContainer();
    private Component displayName;
    private List<Component> lore = new ArrayList<>();

    public void displayName(Component displayName) { this.displayName = displayName; }

    public void lore(List<Component> lore) { this.lore = lore; }

    /** Adds the enchantment at that level; the stand-in knows no level limits. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // Re-adding an enchantment at a different level returns false here, where Bukkit returns
        // true whenever the level changes.
        return enchants.put(enchantment, level) == null;
    }

    public void addItemFlags(ItemFlag... itemFlags) { flags.addAll(List.of(itemFlags)); }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    @Override
    public String toString() {
        PlainTextComponentSerializer plain = PlainTextComponentSerializer.plainText();
        return "name=\"" + (displayName == null ? "" : plain.serialize(displayName)) + "\""
                + " lore=" + lore.stream().map(plain::serialize).toList()
                + " enchants=" + enchants + " flags=" + flags + " tags=" + data;
    }
}
