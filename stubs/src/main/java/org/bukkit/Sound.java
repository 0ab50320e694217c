/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit;

public enum Sound implements Keyed {
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup");

    private final NamespacedKey key;

    Sound(String key) { this.key = new NamespacedKey("minecraft", key); }

    @Override
    public NamespacedKey getKey() { return key; }
}
