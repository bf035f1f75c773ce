// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.*;
import org.bukkit.*;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.data.BlockData;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class Player extends Entity implements OfflinePlayer, CommandSender {
    private final String name;
    public boolean online, op;
    public Player killer;
    private GameMode gameMode = GameMode.SURVIVAL;
    private double health = 20;
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final PlayerInventory inventory = new PlayerInventory();
    public final Set<UUID> hidden = new HashSet<>();
    public Player(UUID uuid, String name, Location location) { super(EntityType.PLAYER, uuid, location); this.name = name; }
    public String getName() { return name; }
    public boolean isOnline() { return online; }
    public Player getPlayer() { return online ? this : null; }
    public void sendMessage(String message) { Bukkit.server.print("[" + name + "] " + message); }
    /**
     * Any permission equals op status here; Bukkit also honours granted and default permissions.
     */
    public boolean hasPermission(String permission) { return op; }
    public GameMode getGameMode() { return gameMode; }
    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }
    public double getHealth() { return health; }
    public void setHealth(double health) { this.health = health; }
    public boolean isDead() { return health <= 0; }
    public Player getKiller() { return killer; }
    /**
     * Always 20, whatever the attribute.
     */
    public AttributeInstance getAttribute(Attribute attribute) { return () -> 20; }
    // no hunger or fire here
    public void setFoodLevel(int foodLevel) {}
    public void setSaturation(float saturation) {}
    public void setFireTicks(int fireTicks) {}
    public void addPotionEffect(PotionEffect effect) { effects.put(effect.getType(), effect); }
    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }
    public List<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }
    public PlayerInventory getInventory() { return inventory; }
    /**
     * Fires no teleport event, unlike Bukkit.
     */
    public void teleport(Location to) { location = to.clone(); }
    public void hidePlayer(JavaPlugin plugin, Player other) { hidden.add(other.getUniqueId()); }
    public void showPlayer(JavaPlugin plugin, Player other) { hidden.remove(other.getUniqueId()); }
    public void playSound(Location location, Sound sound, float volume, float pitch) { sendMessage("sound " + sound); }
    // no client here
    public void sendBlockChange(Location location, BlockData data) {}
    public void kickPlayer(String message) { Bukkit.server.print(name + " was kicked: " + message); Bukkit.server.quit(name); }
    public Player spigot() { return this; }
    /**
     * Always resets to world spawn with health 20, ignoring any bed or respawn point that Bukkit
     * would use.
     */
    public void respawn() { health = 20; location = getWorld().spawn.clone(); }
}
