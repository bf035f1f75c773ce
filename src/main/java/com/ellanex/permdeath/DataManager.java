/*
 * Persists plugin state in data.yml inside the plugin's data folder: a login spawn, a password
 * string per player UUID, an original location per player, and revival records that hold a death
 * time and a block location. Reads use the configuration loaded once in the constructor. Every
 * write goes through set, which turns a Location into a comma-separated string and rewrites the
 * whole file; getLocation parses that string back.
 */
package com.ellanex.permdeath;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

// PermDeath's data, kept in data.yml and saved on every change
public final class DataManager {

    private final PermDeath plugin;
    private final File file;
    private final YamlConfiguration data;

    public DataManager(PermDeath plugin) {
        this.plugin = plugin;
        file = new File(plugin.getDataFolder(), "data.yml");
        // Loaded only here, so later edits to data.yml on disk are not seen and are overwritten by
        // the next save.
        data = YamlConfiguration.loadConfiguration(file);
    }

    public void setLoginSpawn(Location loc) { set("login-spawn", loc); }
    public Location getLoginSpawn() { return getLocation("login-spawn"); }

    public void setPassword(UUID uuid, String hash) { set("passwords." + uuid, hash); }
    public String getPassword(UUID uuid) { return data.getString("passwords." + uuid, null); }
    public boolean isRegistered(UUID uuid) { return getPassword(uuid) != null; }

    public void saveOriginalLocation(UUID uuid, Location loc) { set("original-locations." + uuid, loc); }
    public Location getOriginalLocation(UUID uuid) { return getLocation("original-locations." + uuid); }
    public void removeOriginalLocation(UUID uuid) { set("original-locations." + uuid, null); }

    // Revival: the time of death; once a head is placed, its block and the time of placing
    public void saveRevivalData(UUID uuid, Location loc) {
        // Written without saving because the set call that follows saves the file once, with both
        // values.
        data.set("revivals." + uuid + ".time", System.currentTimeMillis());
        set("revivals." + uuid + ".location", loc);
    }
    public Location getRevivalLocation(UUID uuid) { return getLocation("revivals." + uuid + ".location"); }
    public long getDeathTime(UUID uuid) { return data.getLong("revivals." + uuid + ".time", 0); }
    /**
     * Removing the whole node drops both the time and the location.
     */
    public void removeRevivalData(UUID uuid) { set("revivals." + uuid, null); }

    /**
     * Scans every revival and matches by block, so any point in the same block counts: a stored
     * 5.5,64,0.5 matches a query at 5.2,64.9,0.1, because both floor to block 5,64,0.
     */
    public UUID getOwnerOfRevivalBlock(Location loc) {
        YamlConfiguration revivals = data.getConfigurationSection("revivals");
        if (revivals == null) return null;
        for (String key : revivals.getKeys(false)) {
            // Every key under revivals must be a UUID string, or UUID.fromString throws.
            UUID uuid = UUID.fromString(key);
            Location revival = getRevivalLocation(uuid);
            if (revival != null && revival.getBlock().equals(loc.getBlock())) return uuid;
        }
        return null;
    }
    public boolean isRevivalBlock(Location loc) { return getOwnerOfRevivalBlock(loc) != null; }

    private Location getLocation(String path) {
        String text = data.getString(path, null);
        if (text == null) return null;
        String[] p = text.split(",");
        return new Location(Bukkit.getWorld(p[0]), Double.parseDouble(p[1]), Double.parseDouble(p[2]), Double.parseDouble(p[3]), Float.parseFloat(p[4]), Float.parseFloat(p[5]));
    }

    private void set(String path, Object value) {
        // Stored as world,x,y,z,yaw,pitch, for example world,5.5,64.0,0.5,0.0,0.0, in the order
        // getLocation splits it back.
        if (value instanceof Location l) value = l.getWorld().getName() + "," + l.getX() + "," + l.getY() + "," + l.getZ() + "," + l.getYaw() + "," + l.getPitch();
        data.set(path, value);
        try {
            // A failed save is only logged; the value stays in memory and is written by the next
            // save that succeeds.
            data.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save data.yml: " + e.getMessage());
        }
    }
}
