/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;

import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.event.player.PlayerCommandSendEvent;
import org.bukkit.inventory.Inventory;

public final class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final boolean op;
    private final Set<String> granted;
    private Inventory open;

    public Player(Server server, String name, boolean op, Set<String> granted) {
        this.server = server;
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(name.getBytes());
        this.op = op;
        this.granted = granted;
    }

    @Override
    public void sendMessage(String message) { server.print(name, message); }
    @Override
    public void sendMessage(Component message) { server.print(name, Server.plain(message)); }
    @Override
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    public boolean isOp() { return op; }

    @Override
    public boolean hasPermission(String permission) {
        return granted.contains(permission) || server.permissionDefault(permission, op);
    }

    public Location getLocation() { return new Location(); }

    public void playSound(Location location, String sound, float volume, float pitch) {
        server.print(name, "(sound " + sound + " volume " + volume + " pitch " + pitch + ")");
    }

    /** Sends the command list again, through the event plug-ins use to filter it. */
    public void updateCommands() {
        PlayerCommandSendEvent event = new PlayerCommandSendEvent(this, server.commandNames());
        server.getPluginManager().callEvent(event);
        server.print(name, "(commands " + event.getCommands() + ")");
    }

    @Override
    public void openInventory(Inventory inventory) {
        open = inventory;
        server.print(name, "(opened " + inventory.describe() + ")");
    }

    @Override
    public void closeInventory() {
        if (open != null) server.print(name, "(closed inventory)");
        open = null;
    }

    public Inventory openInventoryNow() { return open; }

    public EntityScheduler getScheduler() { return new EntityScheduler(server.getScheduler()); }
}
