// Bukkit API stand-in.
package org.bukkit.event.entity;

import org.bukkit.entity.Item;
import org.bukkit.event.Event;

/**
 * Has no despawn location, unlike Bukkit.
 */
public class ItemDespawnEvent extends Event {
    private final Item item;
    public ItemDespawnEvent(Item item) { this.item = item; }
    public Item getEntity() { return item; }
}
