// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount = 1;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }

    public boolean hasItemMeta() { return meta != null; }

    /** The item's meta, or a new empty one for setItemMeta to store. */
    public ItemMeta getItemMeta() {
        return meta != null ? meta : new ItemMeta();
    }

    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    @Override
    public String toString() {
        if (meta == null) return type + " x" + amount;
        return type + " x" + amount + " " + meta;
    }
}
