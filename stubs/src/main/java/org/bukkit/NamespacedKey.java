/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit;

public record NamespacedKey(String namespace, String key) {
    @Override
    public String toString() { return namespace + ":" + key; }
}
