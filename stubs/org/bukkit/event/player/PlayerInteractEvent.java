// Stand-in for the Bukkit API, which no registry here serves: only the members SoulXP calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

/**
 * A click with the item in one hand. As on a real server, a click in the air has no block to use,
 * so it arrives cancelled while the item's use is still open. Cancelling denies both.
 */
public class PlayerInteractEvent extends PlayerEvent implements Cancellable {

    private final Action action;
    private final ItemStack item;
    private final EquipmentSlot hand;
    private Event.Result useClickedBlock;
    private Event.Result useItemInHand = Event.Result.DEFAULT;

    public PlayerInteractEvent(Player player, Action action, ItemStack item, EquipmentSlot hand) {
        super(player);
        this.action = action;
        this.item = item;
        this.hand = hand;
        this.useClickedBlock = action == Action.RIGHT_CLICK_AIR ? Event.Result.DENY : Event.Result.ALLOW;
    }

    public Action getAction() { return action; }
    public ItemStack getItem() { return item; }
    public EquipmentSlot getHand() { return hand; }
    public Event.Result useItemInHand() { return useItemInHand; }

    @Override public boolean isCancelled() { return useClickedBlock == Event.Result.DENY; }

    @Override
    public void setCancelled(boolean cancel) {
        useClickedBlock = cancel ? Event.Result.DENY : Event.Result.DEFAULT;
        useItemInHand = cancel ? Event.Result.DENY : Event.Result.DEFAULT;
    }
}
