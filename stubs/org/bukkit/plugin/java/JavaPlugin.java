// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    // set by the server
    public String name;
    public File dataFolder;
    private YamlConfiguration config;
    public void onEnable() {}
    public void onDisable() {}
    public String getName() { return name; }
    public File getDataFolder() { return dataFolder; }
    public Server getServer() { return Bukkit.server; }
    public Command getCommand(String name) { return Bukkit.server.commands.get(name); }
    /**
     * Builds a new logger on each call, whereas Bukkit returns one plugin logger.
     */
    public Logger getLogger() {
        return new Logger(name, null) {
            public void log(LogRecord record) { Bukkit.server.print("[" + getName() + "] " + record.getMessage()); }
        };
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        dataFolder.mkdirs();
        try {
            if (!file.exists()) Files.copy(getClass().getResourceAsStream("/config.yml"), file.toPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public YamlConfiguration getConfig() {
        // Sets no defaults from the jar, unlike Bukkit's reloadConfig.
        if (config == null) config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }
}
