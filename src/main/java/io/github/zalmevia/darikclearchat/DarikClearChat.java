/*
 * Bukkit plugin entry point that builds the shared pieces on enable and exposes them to the rest
 * of the plugin through accessors. Start-up runs in a fixed order: scheduler setup, folder and
 * legacy migrations, default config, settings and messages, persisted chat state, then the control
 * and blocker objects, listeners, command executors, timers, metrics and the updater. The settings
 * object is replaced as a whole by reloadAll or applySettings, and other classes read it through
 * settings(). On disable the updater is stopped and scheduled tasks are cancelled.
 */
package io.github.zalmevia.darikclearchat;

import io.github.zalmevia.darikclearchat.chat.ChatControl;
import io.github.zalmevia.darikclearchat.chat.ChatState;
import io.github.zalmevia.darikclearchat.chat.SlowMode;
import io.github.zalmevia.darikclearchat.command.ClearChatCommand;
import io.github.zalmevia.darikclearchat.config.FolderMigration;
import io.github.zalmevia.darikclearchat.config.LegacyMigration;
import io.github.zalmevia.darikclearchat.config.Messages;
import io.github.zalmevia.darikclearchat.config.Settings;
import io.github.zalmevia.darikclearchat.hook.BStatsMetrics;
import io.github.zalmevia.darikclearchat.listener.ChatListener;
import io.github.zalmevia.darikclearchat.listener.CommandBlocker;
import io.github.zalmevia.darikclearchat.listener.PlayerListener;
import io.github.zalmevia.darikclearchat.menu.MenuListener;
import io.github.zalmevia.darikclearchat.scheduler.Schedulers;
import io.github.zalmevia.darikclearchat.updater.DarikUpdater;
import io.github.zalmevia.darikclearchat.util.Sounds;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class DarikClearChat extends JavaPlugin {

    /** Where updates come from. */
    public static final DarikUpdater.Projects STORES = new DarikUpdater.Projects(
            "darik-clearchat", "darik-clearchat", 19795);

    /**
     * Volatile so a Settings object swapped in by reloadAll or applySettings is visible to any
     * thread that later calls settings().
     */
    private volatile Settings settings;
    /**
     * Built with the plugin reference at construction, but it holds no language until loadFiles
     * calls load, so it must not be used before onEnable reaches that step.
     */
    private final Messages messages = new Messages(this);
    private final SlowMode slowMode = new SlowMode();
    /**
     * These four stay null until onEnable assigns them, so their accessors return null before that
     * point.
     */
    private ChatState state;
    private ChatControl control;
    private CommandBlocker commandBlocker;
    private DarikUpdater updates;

    @Override
    public void onEnable() {
        // Comes first because the timer and delayed task scheduled further down go through
        // Schedulers.
        Schedulers.init(this);

        // Migrations run before the config is saved or read below.
        FolderMigration.run(this);
        LegacyMigration.run(this);

        // Writes config.yml only when it does not exist yet; loadFiles then reads whatever is on
        // disk.
        saveDefaultConfig();
        loadFiles();

        // Created after loadFiles; load() reads data.yml and drops a timed mute whose end passed
        // while the server was down.
        this.state = new ChatState(this);
        state.load();
        this.control = new ChatControl(this);
        // Kept as a field because reloadAll and ChatControl.setBlockedEnabled call refreshAll on
        // it.
        this.commandBlocker = new CommandBlocker(this);

        PluginManager pm = getServer().getPluginManager();
        pm.registerEvents(new ChatListener(this), this);
        pm.registerEvents(commandBlocker, this);
        pm.registerEvents(new PlayerListener(this), this);
        pm.registerEvents(new MenuListener(), this);

        ClearChatCommand commands = new ClearChatCommand(this);
        for (String name : ClearChatCommand.COMMANDS) {
            PluginCommand command = getCommand(name);
            // getCommand returns null for a name that plugin.yml does not declare; that name is
            // logged and skipped so the remaining commands still get their executor.
            if (command == null) {
                getLogger().warning("The command /" + name + " is missing from plugin.yml.");
                continue;
            }
            command.setExecutor(commands);
            command.setTabCompleter(commands);
        }

        // Mute timer, once a second.
        Schedulers.timer(control::tick, 20L, 20L);

        // If the old jar is still in plugins/, take it out of the picture.
        Schedulers.later(this::turnOffOldJar, 1L);

        BStatsMetrics.start(this);

        // The updater gets the jar file, the running version, the store ids and the update options
        // from config; its messages go through Messages, and the cast passes the placeholders as
        // varargs rather than as a single array element.
        updates = new DarikUpdater(this, getFile(), getDescription().getVersion(),
                STORES, updateSettings(),
                (sender, key, placeholders) -> messages.send(sender, key, (Object[]) placeholders));
        updates.start();

        getLogger().info("Darik ClearChat " + getDescription().getVersion()
                + " enabled (" + (Schedulers.folia() ? "Folia" : getServer().getName())
                + ", language " + messages.language() + ").");
    }

    @Override
    public void onDisable() {
        // updates is still null if onEnable failed before the updater was built.
        if (updates != null) updates.stop();
        Schedulers.cancelAll();
    }

    /**
     * Order matters: reloadConfig rereads config.yml from disk, Settings is parsed from it, and
     * only then can messages load the language that settings names.
     */
    private void loadFiles() {
        reloadConfig();
        this.settings = Settings.read(getConfig(), getLogger());
        messages.load(settings.language());
        Sounds.init(getLogger());
    }

    /**
     * Re-reads every file and applies the result. A failure is reported to the
     * sender and logged.
     */
    public void reloadAll(CommandSender actor) {
        try {
            loadFiles();
            // Cooldowns are dropped because the slow-mode seconds may have changed.
            slowMode.reset();
            if (updates != null) updates.configure(updateSettings());
            // The blocked commands settings could have changed.
            commandBlocker.refreshAll();

            messages.send(actor, "reloaded");
            // Only reloads started by a player are logged, since a console sender already sees the
            // reply in the console.
            if (actor instanceof Player) {
                getLogger().info("Configuration reloaded by " + actor.getName() + ".");
            }
        } catch (Exception ex) {
            // Falls back to the class name when the exception has no message, e.g. a bare
            // NullPointerException is reported as "NullPointerException".
            String error = ex.getMessage() == null ? ex.getClass().getSimpleName() : ex.getMessage();
            messages.send(actor, "reload_failed", "error", error);
            getLogger().severe("Could not reload the configuration: " + error);
        }
    }

    /**
     * Disables the old "ClearChat" plugin (main class com.chatclear.plugin.main)
     * if it is still installed, so the chat isn't handled twice. The jar itself
     * is left in plugins/.
     */
    private void turnOffOldJar() {
        PluginManager pm = getServer().getPluginManager();
        for (Plugin other : pm.getPlugins()) {
            // Skips itself so the name test cannot match this plugin.
            if (other == this) continue;
            // Matches either the plugin name, ignoring case, or the exact main class name.
            if (other.getName().equalsIgnoreCase("ClearChat")
                    || other.getClass().getName().equals("com.chatclear.plugin.main")) {
                getLogger().severe("The old " + other.getName() + " "
                        + other.getDescription().getVersion() + " jar is still in plugins/. "
                        + "It was turned off so the chat isn't handled twice. Delete it.");
                // The warning is logged for each match, but disablePlugin is only called on one
                // that is still enabled.
                if (other.isEnabled()) pm.disablePlugin(other);
            }
        }
    }

    private DarikUpdater.Settings updateSettings() {
        // Relies on settings being loaded, so it is only valid after loadFiles has run.
        return DarikUpdater.Settings.of(settings.autoUpdate(), settings.updateSources());
    }

    /** Replaces the current settings in memory. */
    public void applySettings(Settings next) {
        // Changes memory only; callers such as ChatControl write the value to config.yml
        // themselves.
        this.settings = next;
    }

    public Settings settings() { return settings; }
    public Messages messages() { return messages; }
    public ChatState state() { return state; }
    public ChatControl control() { return control; }
    public SlowMode slowMode() { return slowMode; }
    public CommandBlocker commandBlocker() { return commandBlocker; }
    public DarikUpdater updates() { return updates; }
}
