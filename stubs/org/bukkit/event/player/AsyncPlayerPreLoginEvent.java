// Bukkit API stand-in.
package org.bukkit.event.player;

import java.util.UUID;
import org.bukkit.event.Event;

public class AsyncPlayerPreLoginEvent extends Event {
    public enum Result { KICK_OTHER }
    private final String name;
    private final UUID uuid;
    public String kickMessage;
    public AsyncPlayerPreLoginEvent(String name, UUID uuid) { this.name = name; this.uuid = uuid; }
    public String getName() { return name; }
    public UUID getUniqueId() { return uuid; }
    /**
     * Ignores the result and keeps only the message.
     */
    public void disallow(Result result, String message) { kickMessage = message; }
}
