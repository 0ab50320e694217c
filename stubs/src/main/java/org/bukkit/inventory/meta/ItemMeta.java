/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.inventory.meta;

import java.util.List;

public final class ItemMeta {
    private String displayName = "";
    private List<String> lore = List.of();

    public void setDisplayName(String name) { displayName = name; }
    public String getDisplayName() { return displayName; }
    public void setLore(List<String> lore) { this.lore = lore == null ? List.of() : List.copyOf(lore); }
    public List<String> getLore() { return lore; }
}
