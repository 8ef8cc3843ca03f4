// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.inventory;

import java.util.HashMap;

/** 36 slots, the first nine the hotbar, plus the off hand and the held hotbar slot. */
public class PlayerInventory {

    private final ItemStack[] slots = new ItemStack[36];
    private ItemStack offHand;
    private int heldSlot;

    /** Puts the item in the first empty slot; with none, it comes back under key 0. */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return leftover;
            }
        }
        leftover.put(0, item);
        return leftover;
    }

    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }

    public ItemStack getItemInOffHand() { return offHand; }
    public void setItemInOffHand(ItemStack item) { offHand = item; }

    public int getHeldItemSlot() { return heldSlot; }
    public void setHeldItemSlot(int slot) { heldSlot = slot; }
}
