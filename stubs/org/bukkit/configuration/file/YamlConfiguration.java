// Bukkit API stand-in: YAML by snakeyaml.
package org.bukkit.configuration.file;

import java.io.*;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class YamlConfiguration {
    private final Map<String, Object> root;
    private YamlConfiguration(Map<String, Object> root) { this.root = root != null ? root : new LinkedHashMap<>(); }
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader in = new FileReader(file)) {
            return new YamlConfiguration(new Yaml().load(in));
        } catch (IOException e) {
            return new YamlConfiguration(null);
        }
    }

    private Object get(String path) {
        Object value = root;
        for (String part : path.split("\\.")) value = value instanceof Map<?, ?> map ? map.get(part) : null;
        return value;
    }

    public boolean getBoolean(String path) { return get(path) instanceof Boolean value && value; }
    public String getString(String path, String def) { return java.util.Objects.toString(get(path), def); }
    public long getLong(String path, long def) { return get(path) instanceof Number value ? value.longValue() : def; }
    public YamlConfiguration getConfigurationSection(String path) { return get(path) instanceof Map<?, ?> map ? new YamlConfiguration((Map<String, Object>) map) : null; }
    /**
     * Ignores deep; with deep set, Bukkit also lists nested paths.
     */
    public Set<String> getKeys(boolean deep) { return root.keySet(); }
    public void set(String path, Object value) {
        String[] parts = path.split("\\.");
        Map<String, Object> map = root;
        for (int i = 0; i < parts.length - 1; i++) map = (Map<String, Object>) map.computeIfAbsent(parts[i], k -> new LinkedHashMap<>());
        if (value == null) map.remove(parts[parts.length - 1]);
        else map.put(parts[parts.length - 1], value);
    }

    public void save(File file) throws IOException {
        // Makes no parent folders, unlike Bukkit's save, which creates them.
        try (Writer out = new FileWriter(file)) { new Yaml().dump(root, out); }
    }
}
