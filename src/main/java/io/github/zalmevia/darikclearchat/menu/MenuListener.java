/*
 * Keeps the control menu's items in place and runs the clicked button.
 */
package io.github.zalmevia.darikclearchat.menu;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

public final class MenuListener implements Listener {

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Every click in a view whose top inventory is a ControlMenu is cancelled, the player's
        // own rows included, so no item can be taken out or shift-clicked in.
        if (!(event.getInventory().getHolder() instanceof ControlMenu menu)) return;
        event.setCancelled(true);
        // Raw slots below the menu's size are menu slots; higher ones belong to the player's
        // inventory and press no button.
        if (event.getWhoClicked() instanceof Player player && event.getRawSlot() < event.getInventory().getSize()) {
            menu.click(player, event.getRawSlot());
        }
    }

    @EventHandler
    public void onDrag(InventoryDragEvent event) {
        if (event.getInventory().getHolder() instanceof ControlMenu) event.setCancelled(true);
    }
}
