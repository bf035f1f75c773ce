// Bukkit API stand-in.
package org.bukkit;

import java.util.List;
import java.util.UUID;
import org.bukkit.entity.Player;

public final class Bukkit {
    public static Server server;
    public static List<World> getWorlds() { return List.of(server.world); }
    public static World getWorld(String name) { return server.world.getName().equals(name) ? server.world : null; }
    public static List<Player> getOnlinePlayers() { return server.players.values().stream().filter(Player::isOnline).toList(); }
    public static Player getPlayer(UUID uuid) { Player p = server.players.get(uuid); return p != null && p.isOnline() ? p : null; }
    /**
     * Gives null for an unknown UUID; Bukkit returns a player object instead.
     */
    public static OfflinePlayer getOfflinePlayer(UUID uuid) { return server.players.get(uuid); }
    public static void broadcastMessage(String message) { server.print(message); }
    public static Server getScheduler() { return server; }
    public static BanList getBanList(BanList.Type type) { return server.bans; }
}
