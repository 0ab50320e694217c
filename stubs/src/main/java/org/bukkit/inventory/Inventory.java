/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.inventory;

import org.bukkit.Server;

public final class Inventory {
    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final String title;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public InventoryHolder getHolder() { return holder; }
    public int getSize() { return items.length; }
    public ItemStack getItem(int slot) { return items[slot]; }
    public void setItem(int slot, ItemStack item) { items[slot] = item; }
    public void clear() { java.util.Arrays.fill(items, null); }

    /** The title, then each filled slot with its name and lore, as plain text. */
    public String describe() {
        StringBuilder text = new StringBuilder(Server.plain(title));
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) continue;
            text.append("\n  slot ").append(i).append(": ").append(Server.plain(items[i].getItemMeta().getDisplayName()));
            for (String line : items[i].getItemMeta().getLore()) text.append(" | ").append(Server.plain(line));
        }
        return text.toString();
    }
}
