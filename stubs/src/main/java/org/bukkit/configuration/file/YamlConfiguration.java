/* Stand-in for the Paper/Bukkit server API: only the members this plug-in and bStats call. */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    public YamlConfigurationOptions options() { return options; }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (Exception ignored) {
            // a missing or broken file gives an empty configuration
        }
        return config;
    }

    public void load(File file) throws IOException {
        load(Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8));
    }

    @SuppressWarnings("unchecked")
    public void load(Reader reader) throws IOException {
        try (reader) {
            Object data = new Yaml().load(reader);
            if (data != null && !(data instanceof Map)) throw new IOException("the top level is not a map");
            root = data == null ? new LinkedHashMap<>() : (Map<String, Object>) data;
        } catch (RuntimeException ex) {
            throw new IOException(ex.getMessage(), ex);
        }
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            Object mine = into.get(key);
            if (mine == null) into.put(key, value);
            else if (mine instanceof Map && value instanceof Map) merge((Map<String, Object>) mine, (Map<String, Object>) value);
        });
    }

    public void save(File file) throws IOException {
        if (options.copyDefaults && defaults() != null) merge(root, defaults().root);
        DumperOptions dump = new DumperOptions();
        dump.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        StringBuilder text = new StringBuilder();
        if (options.header != null) {
            for (String line : options.header.split("\n", -1)) text.append("# ").append(line).append('\n');
        }
        text.append(root.isEmpty() ? "" : new Yaml(dump).dump(root));
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) Files.createDirectories(parent.toPath());
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
    }
}
