/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.event.player;

import java.util.Collection;

import org.bukkit.entity.Player;

public final class PlayerCommandSendEvent extends PlayerEvent {
    private final Collection<String> commands;

    public PlayerCommandSendEvent(Player player, Collection<String> commands) {
        super(player);
        this.commands = commands;
    }

    /** The names sent to the client; removing one hides it. */
    public Collection<String> getCommands() { return commands; }
}
