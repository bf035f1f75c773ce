// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * Bukkit's Entity is an interface.
 */
public abstract class Entity {
    private final EntityType type;
    private final UUID uuid;
    protected Location location;
    private final PersistentDataContainer data = new PersistentDataContainer();
    public boolean invulnerable, glowing;
    protected Entity(EntityType type, UUID uuid, Location location) {
        this.type = type;
        this.uuid = uuid;
        this.location = location.clone();
    }

    public EntityType getType() { return type; }
    public UUID getUniqueId() { return uuid; }
    public Location getLocation() { return location.clone(); }
    public World getWorld() { return location.getWorld(); }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
    public void setInvulnerable(boolean invulnerable) { this.invulnerable = invulnerable; }
    public void setGlowing(boolean glowing) { this.glowing = glowing; }
}
