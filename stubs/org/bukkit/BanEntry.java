// Bukkit API stand-in.
package org.bukkit;

public record BanEntry(String reason, String source) {
    public String getReason() { return reason; }
    public String getSource() { return source; }
}
