// Bukkit API stand-in.
package org.bukkit;

public class BanEntry {
    private final String reason;
    public BanEntry(String reason) { this.reason = reason; }
    public String getReason() { return reason; }
}
