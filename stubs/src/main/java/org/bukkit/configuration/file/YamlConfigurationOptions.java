/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.configuration.file;

/** The header and copy-defaults switches used when saving. */
public class YamlConfigurationOptions {
    String header;
    boolean copyDefaults;

    public YamlConfigurationOptions header(String text) { header = text; return this; }
    public YamlConfigurationOptions copyDefaults(boolean copy) { copyDefaults = copy; return this; }
}
