/*
 * Routes the plugin's chat commands to actions on the plugin's control, state and settings
 * objects, and supplies their tab completion. onCommand picks a handler by the registered command
 * name, and the main command dispatches again on its first argument, which accepts English and
 * Spanish aliases, passing the remaining arguments on. Each handler checks its own permission
 * through denied, then hands the clearing, muting, slow mode, reload or update work to plugin
 * objects. Tab completion offers only the options the sender holds permission for, narrowed to
 * what has been typed so far.
 */
package io.github.zalmevia.darikclearchat.command;

import io.github.zalmevia.darikclearchat.DarikClearChat;
import io.github.zalmevia.darikclearchat.chat.ChatState;
import io.github.zalmevia.darikclearchat.config.Messages;
import io.github.zalmevia.darikclearchat.config.Settings;
import io.github.zalmevia.darikclearchat.menu.ControlMenu;
import io.github.zalmevia.darikclearchat.updater.DarikUpdater;
import io.github.zalmevia.darikclearchat.util.Durations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;

/**
 * Command handling for {@code /cc} and all of its alias commands.
 *
 * Every option has a permission ({@code cc.command.*}), and running {@code /cc}
 * with no arguments opens the menu when that is enabled, otherwise it clears the chat.
 */
public final class ClearChatCommand implements TabExecutor {

    /** Names of the commands handled by this executor. */
    public static final List<String> COMMANDS = List.of(
            "clearchat", "aclearchat", "clearmychat", "ccreload", "ccmutechat", "accmutechat");

    /**
     * Tab-completion suggestions only; the mute handler accepts any text that Durations.parse
     * understands, not just these entries.
     */
    private static final List<String> MUTE_TIMES = List.of("forever", "5m", "15m", "30m", "1h", "1d");
    /**
     * Tab-completion suggestions only; slow parses its argument on its own, so values such as "7"
     * or "20s" are accepted too.
     */
    private static final List<String> SLOW_STEPS = List.of("off", "3", "5", "10", "30");

    private final DarikClearChat plugin;

    public ClearChatCommand(DarikClearChat plugin) {
        this.plugin = plugin;
    }

    private Messages messages() {
        return plugin.messages();
    }

    /** Sends the denied message and reports whether the sender lacks the permission. */
    private boolean denied(CommandSender sender, String permission) {
        if (sender.hasPermission(permission)) {
            return false;
        }
        // The message is sent only on denial, so callers can simply return when this is true
        // without printing anything themselves.
        messages().send(sender, "no_permission");
        return true;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatch uses the registered command name rather than the typed label, so every alias of
        // a command reaches the same handler. Any name not listed, including "clearchat", falls to
        // main.
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "aclearchat" -> anon(sender);
            case "clearmychat" -> me(sender);
            case "ccreload" -> reload(sender);
            // Both mute command names run the same handler with the full argument array.
            case "ccmutechat", "accmutechat" -> mute(sender, args);
            default -> main(sender, args);
        }
        // Returning true stops the server from printing the command's usage line; handlers report
        // their own errors through Messages.
        return true;
    }

    private void main(CommandSender sender, String[] args) {
        if (args.length == 0) {
            // Bare /cc opens the menu (when enabled) or clears for everyone.
            if (plugin.settings().menuOnNoArgs() && sender instanceof Player player
                    && player.hasPermission("cc.command.menu")) {
                // The menu opens only when the setting is on, the sender is a player and it holds
                // cc.command.menu. In every other case bare /cc clears, which still checks
                // cc.command.clear, so a console sender clears the chat.
                ControlMenu.open(plugin, player);
            } else {
                clear(sender);
            }
            return;
        }
        // Holds the arguments after the option word: "/cc mute 5m spam" gives args [mute, 5m,
        // spam] and rest [5m, spam].
        String[] rest = Arrays.copyOfRange(args, 1, args.length);
        // Options are lowercased with Locale.ROOT so matching does not change with the server's
        // default locale.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            // clear and anon differ only in the boolean passed to clearAll, false here and true in
            // anon.
            case "clear", "all", "everyone", "limpiar", "todos" -> clear(sender);
            case "anon", "a", "anonymous", "anonimo", "anónimo" -> anon(sender);
            case "me", "self", "yo" -> me(sender);
            case "player", "p", "jugador" -> player(sender, rest);
            case "mute", "m", "silenciar" -> mute(sender, rest);
            case "unmute", "desilenciar" -> unmute(sender);
            case "slow", "slowmode", "lento" -> slow(sender, rest);
            case "menu", "menú", "gui" -> menu(sender);
            case "status", "state", "estado" -> status(sender);
            case "reload", "r", "recargar" -> reload(sender);
            case "update", "actualizar" -> update(sender, rest);
            case "help", "?", "ayuda" -> help(sender);
            default -> messages().send(sender, "unknown_option");
        }
    }

    private void clear(CommandSender sender) {
        if (denied(sender, "cc.command.clear")) {
            return;
        }
        plugin.control().clearAll(sender, false);
    }

    private void anon(CommandSender sender) {
        if (denied(sender, "cc.command.clear.anon")) {
            return;
        }
        plugin.control().clearAll(sender, true);
    }

    private void me(CommandSender sender) {
        if (denied(sender, "cc.command.me")) {
            return;
        }
        // Clearing one's own chat needs a Player. The permission is checked first, so a console
        // without it gets no_permission rather than players_only.
        if (sender instanceof Player player) {
            plugin.control().clearSelf(player);
        } else {
            messages().send(sender, "players_only");
        }
    }

    private void player(CommandSender sender, String[] args) {
        if (denied(sender, "cc.command.clear.player")) {
            return;
        }
        if (args.length == 0) {
            messages().send(sender, "usage", "usage", "/cc player <name>");
            return;
        }
        // An exact name match is tried first, and Bukkit's looser name lookup is used only when it
        // finds nobody.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            target = Bukkit.getPlayer(args[0]);
        }
        if (target == null) {
            messages().send(sender, "player_not_found", "player", args[0]);
            return;
        }
        plugin.control().clearPlayer(sender, target);
    }

    private void mute(CommandSender sender, String[] args) {
        if (denied(sender, "cc.command.mute")) {
            return;
        }
        // With no arguments the command toggles: it unmutes when muted, otherwise it mutes with 0
        // ms and no reason, which the status view shows as forever.
        if (args.length == 0) {
            if (plugin.state().muted()) {
                plugin.control().unmute(sender);
            } else {
                plugin.control().mute(sender, 0L, null);
            }
            return;
        }
        long millis = Durations.parse(args[0]);
        String reason;
        // A result of -1 from Durations.parse means the first argument is not a duration.
        if (millis == Durations.INVALID) {
            // A first argument shaped like a duration that can't be parsed is rejected.
            if (args[0].matches("\\d+[a-zA-Z]+")) {
                messages().send(sender, "mute.bad_time");
                return;
            }
            // A first word that is not a duration becomes the mute reason (forever).
            millis = 0L;
            // The whole argument list becomes the reason, because the first word was not a
            // duration.
            reason = String.join(" ", args);
        } else {
            reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        }
        // A blank reason is passed as null: "/cc mute 5m" leaves rest empty, joins to "", and
        // mutes for 5m without a reason.
        plugin.control().mute(sender, millis, reason.isBlank() ? null : reason);
    }

    private void unmute(CommandSender sender) {
        if (denied(sender, "cc.command.mute")) {
            return;
        }
        // Unlike the no-argument toggle in mute, an explicit unmute reports not_muted instead of
        // muting.
        if (!plugin.state().muted()) {
            messages().send(sender, "mute.not_muted");
            return;
        }
        plugin.control().unmute(sender);
    }

    private void slow(CommandSender sender, String[] args) {
        if (denied(sender, "cc.command.slow")) {
            return;
        }
        if (args.length == 0) {
            // With no argument, only the current slow mode state is shown.
            messages().send(sender, "slow.status", "state", plugin.control().slowState());
            return;
        }
        String raw = args[0].toLowerCase(Locale.ROOT);
        int seconds = switch (raw) {
            case "off", "no", "apagar", "apagado", "0" -> 0;
            default -> {
                try {
                    // A single trailing "s" is stripped: "10s" and "10" both give 10. Input such
                    // as "abc" or a lone "s" throws NumberFormatException and becomes -1.
                    yield Integer.parseInt(raw.endsWith("s") ? raw.substring(0, raw.length() - 1) : raw);
                } catch (NumberFormatException ex) {
                    yield -1;
                }
            }
        };
        // Only 0 to 3600 seconds are accepted, so "-5", which parses to -5, is refused here as
        // well. A value of 0 turns slow mode off.
        if (seconds < 0 || seconds > Settings.MAX_SLOW) {
            messages().send(sender, "slow.bad_number");
            return;
        }
        plugin.control().setSlow(sender, seconds);
    }

    private void menu(CommandSender sender) {
        if (denied(sender, "cc.command.menu")) {
            return;
        }
        if (sender instanceof Player player) {
            ControlMenu.open(plugin, player);
        } else {
            messages().send(sender, "players_only");
        }
    }

    private void status(CommandSender sender) {
        if (denied(sender, "cc.command.status")) {
            return;
        }
        ChatState state = plugin.state();
        Settings settings = plugin.settings();

        messages().send(sender, "status.header");
        if (state.muted()) {
            // A remaining time of 0 or less is shown with the words.forever text rather than as a
            // duration.
            long left = state.remaining();
            messages().send(sender, "status.mute_on",
                    "time", left > 0 ? Durations.format(left) : messages().get("words.forever"),
                    "by", state.mutedBy() == null ? "?" : state.mutedBy());
            if (state.reason() != null) {
                messages().send(sender, "status.mute_reason", "reason", state.reason());
            }
        } else {
            messages().send(sender, "status.mute_off");
        }
        messages().send(sender, "status.slow", "state", plugin.control().slowState());
        // The count is the size of the blocked-command list, whether or not blocking is enabled.
        messages().send(sender, "status.blocked",
                "state", messages().get(settings.blockedEnabled() ? "words.on" : "words.off"),
                "count", settings.blockedCommands().size());
    }

    private void reload(CommandSender sender) {
        if (denied(sender, "cc.command.reload")) {
            return;
        }
        plugin.reloadAll(sender);
    }

    private void update(CommandSender sender, String[] args) {
        if (denied(sender, "cc.command.update")) {
            return;
        }
        DarikUpdater updates = plugin.updates();
        // Without an updater object, the command ends silently after the permission check.
        if (updates == null) {
            return; // no updater available
        }
        // Only "download" or "descargar", in any case, starts a download; no argument or any other
        // word runs a check.
        if (args.length > 0 && (args[0].equalsIgnoreCase("download") || args[0].equalsIgnoreCase("descargar"))) {
            updates.downloadNow(sender);
        } else {
            updates.checkNow(sender);
        }
    }

    private void help(CommandSender sender) {
        // When bare /cc opens the menu, clearing needs "/cc clear", so help lines receive the form
        // that actually clears. The help command itself needs no permission.
        String clear = plugin.settings().menuOnNoArgs() ? "/cc clear" : "/cc";
        messages().send(sender, "help.header");
        line(sender, "cc.command.clear", "help.clear", clear);
        line(sender, "cc.command.clear.anon", "help.anon", clear);
        line(sender, "cc.command.me", "help.me", clear);
        line(sender, "cc.command.clear.player", "help.player", clear);
        line(sender, "cc.command.mute", "help.mute", clear);
        line(sender, "cc.command.mute", "help.unmute", clear);
        line(sender, "cc.command.slow", "help.slow", clear);
        line(sender, "cc.command.menu", "help.menu", clear);
        line(sender, "cc.command.status", "help.status", clear);
        line(sender, "cc.command.reload", "help.reload", clear);
        line(sender, "cc.command.update", "help.update", clear);
        messages().send(sender, "help.help");
    }

    /**
     * Prints one help line only if the sender holds the option's permission, filling the
     * clear_command placeholder.
     */
    private void line(CommandSender sender, String permission, String key, String clear) {
        if (sender.hasPermission(permission)) {
            messages().send(sender, key, "clear_command", clear);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        // Mute commands complete their first argument only, and only for senders holding the mute
        // permission.
        if (name.equals("ccmutechat") || name.equals("accmutechat")) {
            return args.length == 1 && sender.hasPermission("cc.command.mute")
                    ? filter(MUTE_TIMES, args[0]) : List.of();
        }
        // Names other than clearchat and the mute commands, such as ccreload, get no suggestions.
        if (!name.equals("clearchat")) {
            return List.of();
        }
        if (args.length == 1) {
            List<String> options = new ArrayList<>();
            add(options, sender, "cc.command.clear", "clear");
            add(options, sender, "cc.command.clear.anon", "anon");
            add(options, sender, "cc.command.me", "me");
            add(options, sender, "cc.command.clear.player", "player");
            add(options, sender, "cc.command.mute", "mute");
            add(options, sender, "cc.command.mute", "unmute");
            add(options, sender, "cc.command.slow", "slow");
            add(options, sender, "cc.command.menu", "menu");
            add(options, sender, "cc.command.status", "status");
            add(options, sender, "cc.command.reload", "reload");
            add(options, sender, "cc.command.update", "update");
            // help needs no permission, so it is always offered.
            options.add("help");
            return filter(options, args[0]);
        }
        if (args.length == 2) {
            // The second argument is completed from the first argument's aliases. A permission
            // check that fails leaves the switch and ends with an empty list.
            switch (args[0].toLowerCase(Locale.ROOT)) {
                case "player", "p", "jugador" -> {
                    if (sender.hasPermission("cc.command.clear.player")) {
                        List<String> names = new ArrayList<>();
                        // Suggests the names of all online players for the player option.
                        for (Player player : Bukkit.getOnlinePlayers()) {
                            names.add(player.getName());
                        }
                        return filter(names, args[1]);
                    }
                }
                case "mute", "m", "silenciar" -> {
                    if (sender.hasPermission("cc.command.mute")) {
                        return filter(MUTE_TIMES, args[1]);
                    }
                }
                case "slow", "slowmode", "lento" -> {
                    if (sender.hasPermission("cc.command.slow")) {
                        return filter(SLOW_STEPS, args[1]);
                    }
                }
                case "update", "actualizar" -> {
                    if (sender.hasPermission("cc.command.update")) {
                        return filter(List.of("download"), args[1]);
                    }
                }
                default -> { }
            }
        }
        return List.of();
    }

    private static void add(List<String> options, CommandSender sender, String permission, String option) {
        if (sender.hasPermission(permission)) {
            options.add(option);
        }
    }

    /**
     * Prefix match that ignores case, keeping each option's own spelling and order. Typing "1"
     * against MUTE_TIMES yields "1h" and "1d", and an empty prefix keeps everything.
     */
    private static List<String> filter(List<String> options, String typed) {
        String start = typed.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(start)) {
                result.add(option);
            }
        }
        return result;
    }
}
