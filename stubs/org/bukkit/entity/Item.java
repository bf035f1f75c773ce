// Bukkit API stand-in.
package org.bukkit.entity;

import java.util.UUID;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;

public class Item extends Entity {
    private final ItemStack stack;
    public Item(Location location, ItemStack stack) { super(EntityType.DROPPED_ITEM, UUID.randomUUID(), location); this.stack = stack; }
    public ItemStack getItemStack() { return stack; }
}
