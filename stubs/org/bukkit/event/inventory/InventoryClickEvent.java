// Bukkit API stand-in.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class InventoryClickEvent extends Event {
    private final Player whoClicked;
    public InventoryClickEvent(Player whoClicked) { this.whoClicked = whoClicked; }
    /**
     * Returns Player here, while Bukkit returns HumanEntity.
     */
    public Player getWhoClicked() { return whoClicked; }
}
