// Bukkit API stand-in.
package org.bukkit;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BanList {
    public enum Type { NAME }
    private final Map<String, BanEntry> entries = new HashMap<>();
    /**
     * Drops the expiry date, although Bukkit bans lapse at it.
     */
    public void addBan(String target, String reason, Date expires, String source) { entries.put(target, new BanEntry(reason, source)); }
    public boolean isBanned(String target) { return entries.containsKey(target); }
    public BanEntry getBanEntry(String target) { return entries.get(target); }
    public void pardon(String target) { entries.remove(target); }
}
