/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.command;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;

public final class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) { this.server = server; }

    @Override
    public void sendMessage(String message) { server.print("console", message); }
    @Override
    public void sendMessage(Component message) { server.print("console", Server.plain(message)); }
    @Override
    public String getName() { return "CONSOLE"; }
    @Override
    public boolean hasPermission(String permission) { return true; }
}
