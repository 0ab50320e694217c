/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.inventory.Inventory;

public final class InventoryDragEvent extends Event implements Cancellable {
    private final Inventory inventory;

    public InventoryDragEvent(HumanEntity who, Inventory inventory) { this.inventory = inventory; }

    public Inventory getInventory() { return inventory; }
}
