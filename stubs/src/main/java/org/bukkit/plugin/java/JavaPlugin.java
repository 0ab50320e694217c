/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File jar;
    private File dataFolder;
    private Logger logger;
    private boolean enabled;
    private YamlConfiguration config;

    /** Called by the server when it loads the jar. */
    public final void init(Server server, PluginDescriptionFile description, File jar, Logger logger) {
        this.server = server;
        this.description = description;
        this.jar = jar;
        this.dataFolder = new File(jar.getParentFile(), description.getName());
        this.logger = logger;
    }

    public void onEnable() {}
    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable();
        else onDisable();
    }

    @Override
    public final boolean isEnabled() { return enabled; }
    @Override
    public final String getName() { return description.getName(); }
    @Override
    public final PluginDescriptionFile getDescription() { return description; }
    @Override
    public final File getDataFolder() { return dataFolder; }
    @Override
    public final Logger getLogger() { return logger; }
    public final Server getServer() { return server; }
    protected final File getFile() { return jar; }

    public final PluginCommand getCommand(String name) { return server.command(this, name); }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            if (in == null) throw new IllegalArgumentException("The jar has no resource " + name);
            // An existing file is kept without a word here, whereas Bukkit's saveResource logs a
            // warning that the file already exists before skipping it.
            if (out.exists() && !replace) return;
            Files.createDirectories(out.getAbsoluteFile().getParentFile().toPath());
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ex) {
            logger.severe("Could not save " + name + ": " + ex.getMessage());
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        YamlConfiguration defaults = new YamlConfiguration();
        try (InputStream in = getResource("config.yml")) {
            if (in != null) defaults.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException ignored) {
            // no defaults
        }
        config.setDefaults(defaults);
    }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }
}
