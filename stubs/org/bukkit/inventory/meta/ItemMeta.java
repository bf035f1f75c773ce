// Bukkit API stand-in.
package org.bukkit.inventory.meta;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * A class here, while Bukkit's ItemMeta is an interface.
 */
public class ItemMeta {
    private String displayName;
    private final PersistentDataContainer data = new PersistentDataContainer();
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public PersistentDataContainer getPersistentDataContainer() { return data; }
}
