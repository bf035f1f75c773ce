// Bukkit API stand-in.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Extends PlayerEvent here, while Bukkit's extends BlockEvent; there is no placed-against block.
 */
public class BlockPlaceEvent extends PlayerEvent {
    private final Block block;
    private final ItemStack itemInHand;
    public BlockPlaceEvent(Block block, ItemStack itemInHand, Player player) { super(player); this.block = block; this.itemInHand = itemInHand; }
    public Block getBlock() { return block; }
    public ItemStack getItemInHand() { return itemInHand; }
}
